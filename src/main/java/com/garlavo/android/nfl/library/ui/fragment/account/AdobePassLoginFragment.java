/*
 * Drives an Adobe Pass login screen with two states: a grid of providers and a login web view,
 * switched by showMvpdList and showWebView. onMvpdListLoaded fills the grid through
 * ProviderAdapter. Tapping an enabled provider sends its id to notifySelectedMvpd and picks the
 * web view header image. The web view uses one cached AdobeLoginClient. An ImageTaskContext
 * follows the fragment lifecycle: it is created in onActivityCreated, then started, resumed,
 * paused, stopped, hidden, shown and destroyed in the matching callbacks.
 */
package com.garlavo.android.nfl.library.ui.fragment.account;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.adobepass.componet.AdobePassWebViewClient;
import com.garlavo.android.adobepass.ui.fragment.BaseAdobePassLoginFragment;
import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.account.adobepass.NFLAdobePassAccount;
import com.garlavo.android.nfl.library.account.adobepass.NFLAdobePassConfigration;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.util.NFLUtils;
import com.garlavo.common.connection.image.ImageTaskContext;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;

public class AdobePassLoginFragment extends BaseAdobePassLoginFragment {

    private final ImageTaskContext mImageTaskContext;

    ProviderAdapter mProviderAdapter;

    private TextView mDeviceId;
    private View mTab1Header;
    private ImageView mTab2Header;

    private View mViewContainerProviders;
    private View mViewContainerWebView;

    private AdapterView mProviderAdapterView;
    private WebView mWebView;
    private View mWebViewProgressBar;

    private View mBackBtn;
    private View mCloseBtn;
    private TextView mNoProviderBtn;

    private AdobePassWebViewClient mAdobeLoginClient;

    public AdobePassLoginFragment() {
        mImageTaskContext = new ImageTaskContext();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mImageTaskContext.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.nl_account_adobepass_login_fragment_layout, container, false);

        // The device id, back, close and no-provider views are null-checked, so a layout without
        // them still works. The headers, containers, grid and web view are used later without
        // checks and must exist.
        mTab1Header = v.findViewById(R.id.adobepass_provider_tab_title);
        mTab2Header = ((ImageView) v.findViewById(R.id.adobepass_webview_tab_header));
        mViewContainerProviders = v.findViewById(R.id.adobepass_container_providers);
        mViewContainerWebView = v.findViewById(R.id.adobepass_container_webview);
        mProviderAdapterView = (AdapterView) v.findViewById(R.id.adobepass_provider_grid_view);
        mWebView = ((WebView) v.findViewById(R.id.adobepass_provider_webview));
        mWebViewProgressBar = v.findViewById(R.id.adobepass_webview_progress);
        mNoProviderBtn = (TextView) v.findViewById(R.id.adobepass_no_provider_btn);
        mBackBtn = v.findViewById(R.id.adobepass_back_btn);
        mCloseBtn = v.findViewById(R.id.adobepass_close);
        mDeviceId = (TextView) v.findViewById(R.id.adobepass_deviceid);
        if(mDeviceId != null){
            mDeviceId.setText(NFLManager.getInstance().getDeviceId(getActivity()));
        }
        if (null != mBackBtn) {
            mBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The provider listener acts first. If onBackPressed returns true, the
                    // fragment stays open; otherwise the listener is told of the dismissal before
                    // the fragment is dismissed.
                    if (getProviderListener().onBackPressed()) {
                        return;
                    }

                    getProviderListener().onDismiss();
                    dismiss();
                }
            });
        }

        if (null != mCloseBtn) {
            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When attached, the close button finishes the whole host activity rather than
                    // just this fragment; dismiss is only the fallback.
                    if (isAdded()) {
                        getActivity().finish();
                    } else {
                        dismiss();
                    }
                }
            });
        }

        if (null != mNoProviderBtn) {
            // The label string is parsed as HTML, so any markup in it is rendered as styled text.
            mNoProviderBtn.setText(Html.fromHtml(getString(R.string.ADOBEPASS_TEXT_NO_PROVIDER)));
            mNoProviderBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNoProviderWebView();
                }
            });
        }
        return v;
    }

    final void openNoProviderWebView() {
        // The link comes from the configuration value "locMVPDOtherProvider" and is opened through
        // NFLUtils.openLink.
        NFLUtils.openLink(getActivity(), ConfigManager.getValue("locMVPDOtherProvider"));
    }

    @Override
    public void onMvpdListLoaded(final ArrayList<NLMvpd> list) {
        // The first load creates the adapter and registers the click listener. Later loads reuse
        // both and only swap the list and refresh, so the listener is registered once.
        if (mProviderAdapter == null) {
            mProviderAdapter = new ProviderAdapter(getActivity(), mImageTaskContext, list);
            mProviderAdapterView.setAdapter(mProviderAdapter);

            mProviderAdapterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taps on disabled providers are ignored; ProviderAdapter draws those items
                    // with a darker background.
                    if (mProviderAdapter.getItem(position).isEnable()) {
                        final String mvpdId = mProviderAdapter.getItem(position).getId();
                        notifySelectedMvpd(mvpdId);
                        resetTitleHeader(mvpdId);
                    }
                }
            });
        } else {
            mProviderAdapter.setList(list);
            mProviderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public AdobePassWebViewClient getLoginWebViewClient() {
        // Created once and cached. It captures mWebView and mWebViewProgressBar on the first call,
        // so it must be requested after onCreateView has assigned them.
        if (mAdobeLoginClient == null) {
            mAdobeLoginClient = new AdobeLoginClient(getActivity(), getLoginWebView(), mWebViewProgressBar);
        }
        return mAdobeLoginClient;
    }

    @Override
    public WebView getLoginWebView() {
        return mWebView;
    }

    @Override
    public void showMvpdList() {
        // In the grid state the back button is hidden. The headers and containers swap visibility
        // opposite to showWebView.
        if (mBackBtn != null) {
            mBackBtn.setVisibility(View.INVISIBLE);
        }
        mTab1Header.setVisibility(View.VISIBLE);
        mTab2Header.setVisibility(View.INVISIBLE);
        mViewContainerProviders.setVisibility(View.VISIBLE);
        mViewContainerWebView.setVisibility(View.GONE);
    }

    @Override
    public void showWebView() {
        if (mBackBtn != null) {
            mBackBtn.setVisibility(View.VISIBLE);
        }
        mTab1Header.setVisibility(View.INVISIBLE);
        mTab2Header.setVisibility(View.VISIBLE);
        mViewContainerWebView.setVisibility(View.VISIBLE);
        mViewContainerProviders.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();

        mImageTaskContext.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        mImageTaskContext.resume();
    }

    @Override
    public void onPause() {
        // Image work is paused and stopped before the superclass callbacks, while start and resume
        // run after super.
        mImageTaskContext.pause();

        super.onPause();
    }

    @Override
    public void onStop() {
        mImageTaskContext.stop();

        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mImageTaskContext.hide();
        } else {
            mImageTaskContext.show();
        }
    }

    @Override
    public void onDestroy() {
        mImageTaskContext.destroy();

        super.onDestroy();
    }
    final void resetTitleHeader(String resource) {
        // The id is matched case-insensitively against getHideRedZoneMVPDs. For example, id "abc"
        // with the list {"ABC", "xyz"} matches the first entry, the loop stops, and the header
        // without rz is used. A null id, null configuration, empty list or no match keeps the
        // default header.
        boolean isMvpdHideRZToast = false;
        if (resource != null) {
            NFLAdobePassConfigration adobePassConfig = NFLAdobePassAccount.getInstance().getNFLAdobePassConfig();
            if (adobePassConfig != null) {
                String[] hideRedZoneMVPDs = adobePassConfig.getHideRedZoneMVPDs();
                if (hideRedZoneMVPDs != null && hideRedZoneMVPDs.length > 0) {
                    for (String id : hideRedZoneMVPDs) {
                        if (id.equalsIgnoreCase(resource)) {
                            isMvpdHideRZToast = true;
                            break;
                        }
                    }
                }
            }
        }

        if (isMvpdHideRZToast) {
            mTab2Header.setImageResource(R.drawable.adobe_signin_header_without_rz);
        } else {
            mTab2Header.setImageResource(R.drawable.adobe_signin_header);
        }
    }
}
