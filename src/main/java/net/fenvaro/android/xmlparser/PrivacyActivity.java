/*
 * A screen that is only a WebView, which loads the address passed through the intent built by
 * start.
 */
package net.fenvaro.android.xmlparser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the privacy policy page at the given address.
 */
public class PrivacyActivity extends AppCompatActivity {
    private static final String EXTRA_URL = "url";

    /**
     * Callers open the screen here, so the address always travels under EXTRA_URL, the same key
     * onCreate reads.
     */
    public static void start(Context context, String url) {
        context.startActivity(new Intent(context, PrivacyActivity.class).putExtra(EXTRA_URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
