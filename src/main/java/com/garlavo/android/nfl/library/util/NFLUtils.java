/*
 * Holds helpers that the screens share: building and rewiring HTML links in text, broadcasting
 * schedule changes, opening URLs in the in-app or system browser, and handling WebView cookies for
 * the sign-in domain. The sign-in helpers chain together. getSigninDomain derives a host from the
 * configured sign-in URL through getDomainName, and getSigninCookie and clearSigninCookie use that
 * host with the WebView CookieManager. Most methods return quietly on null input and swallow
 * exceptions, so callers get no error signal.
 */
package com.garlavo.android.nfl.library.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.garlavo.android.nfl.basename.activity.BrowserActivity;
import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.account.adobepass.NFLAdobePassAccount;
import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.library.bean.game.Games;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.framework.application.config.ConfigManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class NFLUtils
{
	/**
	 * This method automatically a string into HTML link formate
	 *
	 * @param mainString
	 *            the whole string to be formate.
	 * @param linkText
	 *            the part you need change to be a link.
	 * @param url
	 *            the url for you jump.
	 * @return a Spanned
	 */

	public static Spanned addLinkToText(String mainString, String linkText, String url)
	{
		if (mainString == null)
		{
			return null;
		}

		String htmlString = mainString;
		// Every occurrence of linkText is wrapped, not just the first: "Tap here" with linkText
		// "here" becomes "Tap <u><a href=...>here</a></u>". Without a match, mainString is still
		// parsed as HTML.
		if (linkText != null && mainString.contains(linkText))
		{
			htmlString = mainString.replace(linkText, "<u><a href=\"" + url + "\">" + linkText + "</a></u>");
		}
		return Html.fromHtml(htmlString);
	}


	/**
	 * Both overloads broadcast the same action. This one carries games and RedZone weeks; the
	 * other carries only KEY_NO_GAMES set to true, which is how a receiver tells them apart.
	 */
	public static void notifyDataSetChanged(Context context, Games games, RedZoneWeeks redZoneWeeks)
	{
		Intent intent = new Intent(Extras.key(K.GAMES_SCHEDULE.NOTIFY_DATA_SET_CHANGED));
		intent.putExtra(Extras.key(K.GAMES_SCHEDULE.KEY_GAMES), games);
		intent.putExtra(Extras.key(K.GAMES_SCHEDULE.KEY_REDZONE), redZoneWeeks);
		context.sendBroadcast(intent);
	}

	public static void notifyDataSetChanged(Context context)
	{
		Intent intent = new Intent(Extras.key(K.GAMES_SCHEDULE.NOTIFY_DATA_SET_CHANGED));
		intent.putExtra(Extras.key(K.GAMES_SCHEDULE.KEY_NO_GAMES), true);
		context.sendBroadcast(intent);
	}

	public static int parseStringToInteger(String intString)
	{
		// Any failure, such as null or "12a", yields -1, so a genuine "-1" input cannot be told
		// apart from an error.
		int result = -1;
		try
		{
			result = Integer.valueOf(intString);
		}
		catch (Exception e)
		{
		}

		return result;
	}

	public static void hideInputKeyBoard(Context context, View focusedView)
	{
		if (context == null || focusedView == null)
		{
			return;
		}

		try
		{
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
		catch (Exception e)
		{
		}
	}

	public static void openLink(Context context, String url)
	{
		// Blank or whitespace-only URLs are ignored. Otherwise the URL opens in BrowserActivity
		// with navigation and an extra-browser button enabled.
		if (context == null || url == null || url.trim().length() <= 0)
		{
			return;
		}
		try
		{
			Intent intent = new Intent(context, BrowserActivity.class);
			intent.putExtra(Extras.key(K.WEBVIEW.BROWSER_URL), url);
			intent.putExtra(Extras.key(K.WEBVIEW.BROWSER_NEED_NAVIGATION), true);
			intent.putExtra(Extras.key(K.WEBVIEW.BROWSER_NEED_EXTRA_BROWSER_BTN), true);
			context.startActivity(intent);
		}
		catch (Exception e)
		{
		}
	}

	public static void openLinkSystemBroser(Context context, String url)
	{
		if (context == null || url == null || url.trim().length() <= 0)
		{
			return;
		}
		try
		{
			// Hands the trimmed URL to whatever app handles ACTION_VIEW; if none can, the
			// exception is swallowed.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
		}
		catch (Exception e)
		{
		}

	}

	public static String[] getPeriodTexts(Context context)
	{
		// Index 0 to 3 hold LIVE_PERIOD_1 to LIVE_PERIOD_4, and index 4 holds LIVE_PERIOD_OT, so
		// period number n maps to index n minus 1.
		return new String[] { context.getString(R.string.LIVE_PERIOD_1), context.getString(R.string.LIVE_PERIOD_2),
				context.getString(R.string.LIVE_PERIOD_3), context.getString(R.string.LIVE_PERIOD_4), context.getString(R.string.LIVE_PERIOD_OT) };
	}

	public static String getDomainName(String urlString) throws URISyntaxException
	{
		URI uri = new URI(urlString);
		String domain = uri.getHost();
		return domain.startsWith("www.") ? domain.substring(4) : domain;
	}

	public static String getSigninDomain()
	{
		String domain = null;
		try
		{
			domain = NFLUtils.getDomainName(NFLAccountManager.getSigninUrl());
		}
		catch (Exception e)
		{
		}

		return domain;
	}

	public static String getSigninCookie()
	{
		String domain = getSigninDomain();
		String cookie = CookieManager.getInstance().getCookie(domain);

		// The cookie is returned only if it contains each comma-separated purchaseCookieKeys value
		// as a substring. With keys "a,b", a cookie containing only "a" yields null. Without that
		// config entry, the cookie is returned unchecked.
		if (cookie != null)
		{
			String[] purchaseKeys = getPurchaseKeys();
			if (purchaseKeys != null)
			{
				for (int i = 0; i < purchaseKeys.length; i++)
				{
					if (!cookie.contains(purchaseKeys[i]))
					{
						cookie = null;
						break;
					}
				}
			}
		}

		return cookie;
	}

	private static String[] getPurchaseKeys()
	{
		String cookieKeys = ConfigManager.getValue("purchaseCookieKeys");
		if (cookieKeys != null)
		{
			return cookieKeys.split(",");
		}

		return null;
	}

	public static void setLinkListener(Context context, TextView textView)
	{
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		final CharSequence text = textView.getText();
		if (text instanceof Spannable)
		{
			int end = text.length();
			Spannable sp = (Spannable) text;
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// clearSpans drops every span, styling included, so only the rebuilt link spans
			// survive. Each one keeps its URLSpan's start and end.
			style.clearSpans();
			for (URLSpan urlSpan : urls)
			{
				MyURLSpan myURLSpan = new MyURLSpan(context, urlSpan.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			textView.setText(style);
		}
	}

	/**
	 * Opens a tapped link in the in-app browser through openLink.
	 */
	static class MyURLSpan extends ClickableSpan
	{
		private final Context mContext;
		private final String mUrl;

		public MyURLSpan(Context context, String url)
		{
			mContext = context;
			mUrl = url;
		}

		@Override
		public void onClick(View widget)
		{
			if (mUrl == null || mContext == null)
			{
				return;
			}

			NFLUtils.openLink(mContext, mUrl);
		}
	}

	public static void clearSigninCookie()
	{
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setCookie(getSigninDomain(), "");
	}

	public static void syncHttpCookies(List<Cookie> cookies, String url)
	{
		if (null == cookies || cookies.isEmpty())
			return;

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		for (Cookie cookie : cookies)
		{
			// Each cookie is written as "name=value; domain=..." under the given url. Accepting
			// cookies is switched on before the loop.
			cookieManager.setCookie(url, cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain());
		}
	}

	public static void syncHttpCookies(Context context, String url)
	{
		try
		{
			String domain = NFLUtils.getDomainName(url);
			// The bare domain, not the full URL, serves both as the lookup key and as the URL the
			// cookies are set under.
			syncHttpCookies(HttpDataService.getCookiesByDomain(domain), domain);
		}
		catch (URISyntaxException e)
		{
			e.printStackTrace();
		}
	}
	
	public static String getShareMsg()
	{
		String shareMsg = ConfigManager.getValue("shareMsg");
		// This applies only with Adobe Pass. If RedZone must be hidden, "NFL Network and RedZone"
		// becomes "NFL Network". Otherwise, a message that mentions "NFL Network" without RedZone
		// gains " and RedZone".
		if (shareMsg != null && NFLManager.getInstance().isUsingAdobepass())
		{
			if (NFLAdobePassAccount.getInstance().needHideRedzone())
			{
				if (shareMsg.contains("NFL Network and RedZone"))
				{
					shareMsg = shareMsg.replace("NFL Network and RedZone", "NFL Network");
				}
			}
			else if (shareMsg.contains("NFL Network") && (!shareMsg.contains("NFL Network and RedZone")))
			{
				shareMsg = shareMsg.replace("NFL Network", "NFL Network and RedZone");
			}
		}

		return shareMsg;
	}
}
