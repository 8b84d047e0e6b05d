package com.garlavo.common.application;

import java.lang.ref.SoftReference;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;

/**
 * The Log class can handle the url and header's print information.
 * 
 */
public class Log {
	/**
	 * Each thread reuses its own StringBuffer; the SoftReference lets the GC reclaim it under
	 * memory pressure, and currentBuffer recreates it.
	 */
	private static final ThreadLocal<SoftReference<StringBuffer>> THREAD_LOCAL = new ThreadLocal<SoftReference<StringBuffer>>();

	private static final String KEY_SEPARATOR = ": ";
	private static final String LINE_SEPARATOR = "\r\n";

	/**
	 * Volatile so values set by initialize on one thread are seen by loggers on others; the three
	 * fields are not updated together atomically.
	 */
	private static volatile String sAppName = "";
	/**
	 * Logging stays on until initialize passes debug false.
	 */
	private static volatile boolean sLog = true;
	private static volatile String sVersion;


	/**
	 * The Log is toolkit non instance class.
	 */
	private Log() {
	}

	/**
	 * Initialize the Log object.
	 * 
	 * @param appName
	 *            The abbreviation of the application.
	 * @param version
	 *            The version of the application.
	 * @param debug
	 *            Log the information when debug launched.
	 */
	public static void initialize(String appName, String version, boolean debug) {
		sAppName = appName;
		sVersion = version;
		sLog = debug;
	}

	/**
	 * Check is the log model.
	 */
	public static boolean isLog() {
		return sLog;
	}

	/**
	 * Get the application's tag for Logcat.
	 */
	public static String getTag() {
		// Returns null when logging is off.
		return sLog ? (sAppName + "_URL") : null;
	}
	
	/**
	 * Get the application's tag for Logcat.
	 */
	public static String getTag(String subTag) {
		// With logging off the raw subTag comes back without the app prefix.
		return sLog ? generateTag(subTag) : subTag;
	}

	/**
	 * Print the error information.
	 * 
	 * @param tag
	 *            The tag for Logcat.
	 * @param content
	 *            The content to be logged.
	 */
	public static void e(String tag, String content) {
		if (content != null && sLog)
			android.util.Log.e(generateTag(tag), appendVersion(content));
	}

	/**
	 * Print the debug information.
	 * 
	 * @param tag
	 *            The tag for Logcat.
	 * @param content
	 *            The content to be logged.
	 */
	public static void d(String tag, String content) {
		if (content != null && sLog)
			android.util.Log.d(generateTag(tag), appendVersion(content));
	}

	/**
	 * Print the information.
	 * 
	 * @param tag
	 *            The tag for Logcat.
	 * @param content
	 *            The content to be logged.
	 */
	public static void i(String tag, String content) {
		if (content != null && sLog)
			android.util.Log.i(generateTag(tag), appendVersion(content));
	}

	/**
	 * Print the warning information.
	 * 
	 * @param tag
	 *            The tag for Logcat.
	 * @param content
	 *            The content to be logged.
	 */
	public static void w(String tag, String content) {
		if (content != null && sLog)
			android.util.Log.w(generateTag(tag), appendVersion(content));
	}

	/**
	 * Print the verbose information.
	 * 
	 * @param tag
	 *            The tag for Logcat.
	 * @param content
	 *            The content to be logged.
	 */
	public static void v(String tag, String content) {
		if (content != null && sLog)
			android.util.Log.v(generateTag(tag), appendVersion(content));
	}

	/**
	 * Print the url with the GET request.
	 * 
	 * @param url
	 *            The url with the GET request.
	 */
	public static void url(String url) {
		url(url, false);
	}

	/**
	 * Print the url with GET or POST.
	 * 
	 * @param url
	 *            The url will be logged.
	 * @param post
	 *            If the method is post, should be true, otherwise false.
	 */
	public static void url(String url, boolean post) {
		url(url, null, post);
	}

	/**
	 * Print the url requested.
	 * 
	 * @param url
	 *            The url will be logged.
	 * @param parameters
	 *            The parameters of the url.
	 */
	public static void url(String url, List<NameValuePair> parameters) {
		// Passing parameters implies POST; null implies GET.
		url(url, parameters, parameters != null);
	}

	/**
	 * Print the response headers.
	 * 
	 * @param method
	 *            The method name of the request.
	 * @param headers
	 *            The response headers.
	 */
	public static void h(String method, Header[] headers) {
		if (sLog) {
			StringBuffer buffer = currentBuffer();
			appendVersion(buffer);
			appendThread(buffer);
			buffer.append(method);
			if (headers != null)
				for (Header header : headers) {
					buffer.append(LINE_SEPARATOR).append(header.getName())
							.append(KEY_SEPARATOR).append(header.getValue());
				}
			// The tag is always sAppName + "_HEADER", whatever method is given.
			android.util.Log.i(sAppName + "_HEADER", buffer.toString());
		}
	}
	

	/**
	 * Print the response headers.
	 * 
	 * @param method
	 *            The method name of the request.
	 * @param headers
	 *            The response headers.
	 * @param cookies
	 *            Current cookies.
	 * @deprecated Should use {@link #h(String, Header[])} instead of this.
	 */
	@Deprecated
	public static void h(String method, Header[] headers, List<Cookie> cookies) {
		if (sLog) {
			StringBuffer buffer = currentBuffer();
			appendVersion(buffer);
			appendThread(buffer);
			buffer.append(method);
			if (headers != null) {
				for (Header header : headers) {
					buffer.append(LINE_SEPARATOR).append(header.getName())
							.append(KEY_SEPARATOR).append(header.getValue());
				}
			}

			if (cookies != null) {
				buffer.append(LINE_SEPARATOR).append("Cookie").append(
						KEY_SEPARATOR);
				for (Cookie cookie : cookies) {
					buffer.append(cookie.getName()).append('=').append(
							cookie.getValue()).append(';');
				}
			}

			android.util.Log.i(sAppName + "_HEADER", buffer.toString());
		}
	}

	/**
	 * Print the response content.
	 * 
	 * @param content
	 *            The response content.
	 */
	public static void content(String content, String method, String type) {
		if (sLog) {
			StringBuffer sb = currentBuffer();
			appendVersion(sb);
			appendThread(sb);

			if (method != null) {
				sb.append('[').append(method).append("] ");
			}
			// A null content or type prints as "null".
			sb.append(content).append("\r\n").append(type);
			android.util.Log.i(sAppName + "_CONTENT", sb.toString());
		}
	}

	/**
	 * Print the response content.
	 * 
	 * @param content
	 *            The response content.
	 * @param type
	 *            The content type.
	 */
	public static void content(String content, String type) {
		content(content, null, type);
	}

	/**
	 * Print the video url information.
	 * 
	 * @param url
	 *            Current played video's url.
	 */
	public static void video(String url) {
		if (url != null && sLog) {
			android.util.Log.i(sAppName + "_URL", appendVersion(url));
		}
	}

	/**
	 * Print the response url.
	 * 
	 * @param url
	 *            The response url.
	 * @param parameters
	 *            The request parameters.
	 * @param post
	 *            Request with post when true.
	 */
	private static void url(String url, List<NameValuePair> parameters,
			boolean post) {
		if (url != null && sLog) {
			StringBuffer buffer = currentBuffer();
			appendVersion(buffer);
			appendThread(buffer);
			buffer.append(post ? "[POST] " : "[GET] ").append(url);
			if (parameters != null) {
				// If the url already has a query, parameters continue it with '&'. For example,
				// "a?x=1" with y=2 logs "a?x=1&y=2". Null entries are skipped.
				boolean first = !url.contains("?");
				for (NameValuePair nvp : parameters) {
					if (nvp != null) {
						if (first) {
							first = false;
							buffer.append('?');
						} else {
							buffer.append('&');
						}
						buffer.append(nvp.getName()).append('=').append(
								nvp.getValue());
					}
				}
			}
			android.util.Log.i(sAppName + "_URL", buffer.toString());
		}
	}

	private static String generateTag(String suffix) {
		// A null suffix gives the bare app name; "App" with "Net" gives "App_Net".
		return suffix != null ? (sAppName + '_' + suffix) : sAppName;
	}

	private static String appendVersion(String msg) {
		// Before initialize, sVersion is null, so messages are prefixed "[null]".
		return '[' + sVersion + ']' + msg;
	}

	private static void appendVersion(StringBuffer buffer) {
		buffer.append('[').append(sVersion).append(']');
	}

	private static void appendThread(StringBuffer buffer) {
		Thread thread = Thread.currentThread();
		buffer.append("[").append(thread.getName()).append("]");
	}

	/**
	 * The same buffer is returned on every call from a thread, so callers must finish with it
	 * before calling again; nested use would overwrite it.
	 */
	private static StringBuffer currentBuffer() {
		SoftReference<StringBuffer> sr = THREAD_LOCAL.get();
		StringBuffer buffer = null;
		if (sr != null) {
			buffer = sr.get();
		}
		if (buffer == null) {
			buffer = new StringBuffer(64);
			THREAD_LOCAL.set(new SoftReference<StringBuffer>(buffer));
		}

		// Clearing keeps the capacity, so a buffer that grew for one large message stays that
		// large.
		buffer.setLength(0);

		return buffer;
	}
}
