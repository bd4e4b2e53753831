package net.fenvaro.android.xmlparser;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import collage.collagemaker.photoeditor.R;

/**
 * Stand-in for the maker's app framework's privacy page, which can't be had: a title over a web
 * view that loads the extra "privacy_url", with a loading view while it loads and an error view
 * (tap to retry) when the page can't be had.
 */
public class PrivacyActivity extends AppCompatActivity {
    public WebView webView;
    public View loadingView;
    public View errorView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.privacy_title);
        title.setTextSize(20);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        root.addView(title);
        FrameLayout page = new FrameLayout(this);
        root.addView(page, new LinearLayout.LayoutParams(-1, 0, 1));
        webView = new WebView(this);
        page.addView(webView, -1, -1);
        loadingView = new ProgressBar(this);
        page.addView(loadingView, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        TextView error = new TextView(this);
        error.setText(R.string.privacy_load_failed);
        error.setGravity(Gravity.CENTER);
        errorView = error;
        page.addView(errorView, -1, -1);
        setContentView(root);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loaded) {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError failure) {
                if (request.isForMainFrame()) {
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });
        errorView.setOnClickListener(v -> load());
        url = getIntent().getStringExtra("privacy_url");
        load();
    }

    private void load() {
        boolean hasUrl = url != null && !url.isEmpty();
        if (hasUrl) webView.loadUrl(url);
        loadingView.setVisibility(hasUrl ? View.VISIBLE : View.GONE);
        errorView.setVisibility(hasUrl ? View.GONE : View.VISIBLE);
    }
}
