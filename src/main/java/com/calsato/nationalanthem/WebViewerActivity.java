/*
 * Shows the page named by the "pUrl" intent extra in a zoomable WebView. A progress dialog is
 * shown while the page's load progress is below 100 and dismissed when it reaches 100. Back is
 * passed to the shared BackPressHandler, and onDestroy dismisses the dialog and destroys the
 * WebView.
 */
package com.calsato.nationalanthem;

import androidx.appcompat.app.AppCompatActivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.player.AppUtils;

import com.calsato.allnationalanthem.R;

public class WebViewerActivity extends AppCompatActivity {

    public WebView webView;
    public ProgressDialog progressDialog;

    @Override
    public void onBackPressed() {
        BackPressHandler.handle(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webviewer);

        AppUtils.isNetworkConnected(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading Data...");
        // Because the dialog cannot be cancelled, only a progress report of 100 or onDestroy
        // removes it.
        progressDialog.setCancelable(false);
        Intent intent = getIntent();
        String externalUrl = intent.getStringExtra("pUrl");

        webView = findViewById(R.id.webView);
        webView.requestFocus();
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // Every report below 100 shows the dialog, so it reappears when a new load starts
                // after an earlier one finished.
                if (progress < 100) {
                    progressDialog.show();
                }
                if (progress == 100) {
                    progressDialog.dismiss();
                }
            }
        });

        webView.loadUrl(externalUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog in case loading never reached 100, so it is not left showing over
        // the destroyed activity.
        progressDialog.dismiss();
        webView.destroy();
    }
}
