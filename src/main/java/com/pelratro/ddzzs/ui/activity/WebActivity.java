/*
 * Displays one web page in a WebView, using the "url" extra of the launching Intent. Links opened
 * from the page load in the same WebView.
 */
package com.pelratro.ddzzs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.pelratro.ddzzs.R;

import java.util.Objects;

public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        WebView webView = findViewById(R.id.webView);
        // requireNonNull throws NullPointerException when the Intent has no "url" extra, so
        // callers must always supply it.
        webView.loadUrl(Objects.requireNonNull(url));
        // Returning false lets this WebView load every navigated URL itself instead of handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // 返回 true 表示应用程序自己处理该 URL，返回 false 表示由 WebView 自己处理
                return false;
            }
        });
    }
}
