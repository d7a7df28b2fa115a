/*
 * Displays a page in a WebView, taking the URL and the toolbar title from intent extras. Each one
 * is an empty string when its extra is missing. The title also decides which analytics screen name
 * is sent. A progress dialog is shown before loading and is dismissed by the WebViewClient when a
 * page finishes.
 */
package talnenix.howto.diy.crafts.more;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.util.IntentManager;
import talnenix.howto.diy.crafts.util.view.CustomProgressDialog;

import roboguice.inject.ContentView;

@ContentView(R.layout.activity_web)
@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends TalnenixToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays empty unless the intent carries the URL extra.
        String url = "";
        if (getIntent().hasExtra(IntentManager.EXTRA_URL)) {
            url = getIntent().getStringExtra(IntentManager.EXTRA_URL);
        }

        String headerText = "";
        if (getIntent().hasExtra(IntentManager.EXTRA_TITLE)) {
            headerText = getIntent().getStringExtra(IntentManager.EXTRA_TITLE);
        }


        initializeToolbarWithTitle(headerText);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.dropshadow).setVisibility(View.GONE);
        }

        // The title picks the analytics name: the create screen title reports the create screen,
        // and any other title, including an empty one, reports the more screen.
        if (headerText.equals(getString(R.string.screen_title_create))) {
            sendAnalyticsScreen(getString(R.string.analytics_create));
        }
        else {
            sendAnalyticsScreen(getString(R.string.analytics_more));
        }

        WebView webView = (WebView) findViewById(R.id.web_webview);
        WebSettings webSettings = webView.getSettings();

        // JavaScript is on, and the wide viewport with overview mode zooms the page out to fit the
        // screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        final Dialog loadingDialog = CustomProgressDialog.show(WebActivity.this, "", "");

        /*
		 * Request focus for the webview
		 */
        webView.requestFocusFromTouch();
        // Setting a client keeps link navigation inside this WebView; onPageFinished can fire for
        // more than one page, so the isShowing check dismisses the dialog only once.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                super.onPageFinished(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);



    }
}
