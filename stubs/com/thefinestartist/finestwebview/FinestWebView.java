// Stand-in for FinestWebView (com.thefinestartist.finestwebview): the builder collects the options
// and show() opens FinestWebViewActivity on the URL.
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Intent;

public class FinestWebView {
    public static class Builder {
        private final Activity activity;
        private final Intent intent;

        public Builder(Activity activity) {
            this.activity = activity;
            intent = new Intent(activity, FinestWebViewActivity.class);
        }

        public Builder statusBarColorRes(int colorRes) {
            intent.putExtra("statusBarColorRes", colorRes);
            return this;
        }

        public Builder toolbarColorRes(int colorRes) {
            intent.putExtra("toolbarColorRes", colorRes);
            return this;
        }

        public Builder iconDefaultColorRes(int colorRes) {
            intent.putExtra("iconDefaultColorRes", colorRes);
            return this;
        }

        public Builder titleColorRes(int colorRes) {
            intent.putExtra("titleColorRes", colorRes);
            return this;
        }

        public Builder titleSizeRes(int dimenRes) {
            intent.putExtra("titleSizeRes", dimenRes);
            return this;
        }

        public Builder webViewSupportZoom(boolean supportZoom) {
            intent.putExtra("webViewSupportZoom", supportZoom);
            return this;
        }

        public Builder webViewTextZoom(int textZoom) {
            intent.putExtra("webViewTextZoom", textZoom);
            return this;
        }

        // This stand-in has no swipe-refresh layout and no icon menu: only false is honoured.
        public Builder showSwipeRefreshLayout(boolean show) {
            return this;
        }

        public Builder showIconMenu(boolean show) {
            return this;
        }

        public void show(String url) {
            activity.startActivity(intent.putExtra("url", url));
        }
    }
}
