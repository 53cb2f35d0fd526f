/* Stand-in for FinestWebView (FinestWebView.Builder): the library is not served here. */
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens a link in {@link FinestWebViewActivity}. Of the builder's options only the title, its
 * colour and content access matter there; the others are accepted and ignored (the screen has no
 * URL bar, menu or swipe refresh).
 */
public class FinestWebView {
    private FinestWebView() {
    }

    public static class Builder {
        private final Context mContext;
        private String mTitle;
        private int mTitleColorRes;
        private boolean mAllowContentAccess = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder webViewAllowContentAccess(boolean allow) {
            mAllowContentAccess = allow;
            return this;
        }

        public Builder titleDefault(String title) {
            mTitle = title;
            return this;
        }

        public Builder titleColorRes(int colorRes) {
            mTitleColorRes = colorRes;
            return this;
        }

        public Builder iconDefaultColorRes(int colorRes) {
            return this;
        }

        public Builder updateTitleFromHtml(boolean update) {
            return this;
        }

        public Builder showUrl(boolean show) {
            return this;
        }

        public Builder showMenuRefresh(boolean show) {
            return this;
        }

        public Builder showMenuFind(boolean show) {
            return this;
        }

        public Builder showSwipeRefreshLayout(boolean show) {
            return this;
        }

        public Builder showMenuCopyLink(boolean show) {
            return this;
        }

        /**
         * Starts the web view screen for the url under the title.
         */
        public void show(String url) {
            Intent intent = new Intent(mContext, FinestWebViewActivity.class);
            intent.putExtra(FinestWebViewActivity.EXTRA_URL, url);
            intent.putExtra(FinestWebViewActivity.EXTRA_TITLE, mTitle);
            intent.putExtra(FinestWebViewActivity.EXTRA_TITLE_COLOR_RES, mTitleColorRes);
            intent.putExtra(FinestWebViewActivity.EXTRA_ALLOW_CONTENT_ACCESS, mAllowContentAccess);
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        }
    }
}
