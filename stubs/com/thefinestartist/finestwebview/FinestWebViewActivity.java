/* Stand-in for FinestWebView (its web view screen): the library is not served here. */
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * In-app web view: a title bar on top and a WebView below, built in code. Links stay in the
 * WebView; Back goes back in its history first.
 */
public class FinestWebViewActivity extends Activity {
    static final String EXTRA_URL = "com.thefinestartist.finestwebview.URL";
    static final String EXTRA_TITLE = "com.thefinestartist.finestwebview.TITLE";
    static final String EXTRA_TITLE_COLOR_RES = "com.thefinestartist.finestwebview.TITLE_COLOR_RES";
    static final String EXTRA_ALLOW_CONTENT_ACCESS = "com.thefinestartist.finestwebview.ALLOW_CONTENT_ACCESS";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        int titleColorRes = getIntent().getIntExtra(EXTRA_TITLE_COLOR_RES, 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        TextView titleView = new TextView(this);
        titleView.setText(title != null ? title : url);
        setTitle(titleView.getText());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setSingleLine(true);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setBackgroundColor(Color.DKGRAY);
        titleView.setTextColor(titleColorRes != 0 ? getResources().getColor(titleColorRes) : Color.WHITE);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mWebView = new WebView(this);
        mWebView.getSettings().setAllowContentAccess(getIntent().getBooleanExtra(EXTRA_ALLOW_CONTENT_ACCESS, true));
        // The plain WebViewClient keeps link clicks inside this WebView, but unlike the library's
        // screen nothing here shows loading progress.
        mWebView.setWebViewClient(new WebViewClient());
        root.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        setContentView(root);
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
