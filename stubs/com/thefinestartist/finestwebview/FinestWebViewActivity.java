// Stand-in for FinestWebView's activity: a toolbar (close icon, page title) over a WebView, coloured as the builder asked.
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

public class FinestWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle extras = getIntent().getExtras();
        getWindow().setStatusBarColor(color(extras, "statusBarColorRes", getWindow().getStatusBarColor()));

        // Only a close button and the page title are shown; the library's activity also has a
        // progress bar, back and forward buttons and a menu.
        Toolbar toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(color(extras, "toolbarColorRes", 0xFF000000));
        Drawable close = getDrawable(android.R.drawable.ic_menu_close_clear_cancel).mutate();
        close.setColorFilter(color(extras, "iconDefaultColorRes", 0xFFFFFFFF), PorterDuff.Mode.SRC_IN);
        toolbar.setNavigationIcon(close);
        toolbar.setNavigationOnClickListener(v -> finish());
        final TextView title = new TextView(this);
        title.setSingleLine();
        title.setTextColor(color(extras, "titleColorRes", 0xFFFFFFFF));
        if (extras.getInt("titleSizeRes") != 0) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(extras.getInt("titleSizeRes")));
        }
        toolbar.addView(title);

        WebView webView = new WebView(this);
        webView.getSettings().setSupportZoom(extras.getBoolean("webViewSupportZoom", true));
        webView.getSettings().setTextZoom(extras.getInt("webViewTextZoom", 100));
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                title.setText(pageTitle);
            }
        });
        title.setText(extras.getString("url"));
        webView.loadUrl(extras.getString("url"));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(toolbar);
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private int color(Bundle extras, String key, int fallback) {
        int res = extras.getInt(key);
        return res == 0 ? fallback : getResources().getColor(res, getTheme());
    }
}
