/*
 * Shows one web page in a WebView. onCreate reads the "PAGE_URL" extra from the launching intent,
 * sets up the layout's WebView through WebViewInit and loads that address, and a back row closes
 * the screen. onDestroy passes cleanup to the same WebViewInit, so its Init and Destroy calls
 * bracket the activity's lifetime.
 */
package com.velrenix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.velrenix.app.R;
import com.velrenix.app.utils.WebViewInit;

public class BrowserActivity extends AppCompatActivity {
    private WebView browserView;
    private WebViewInit bWebViewInit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        Intent intent = getIntent();
        String PAGE_URL = intent.getStringExtra("PAGE_URL");

        Log.d("BrowserActivity",PAGE_URL);

        browserView = findViewById(R.id.browserWebview);
        LinearLayout browserBack = findViewById(R.id.browserBack);
        browserBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The URL is loaded through getWebView() only after Init, so the helper's WebView setup is
        // in place before the first request.
        bWebViewInit = new WebViewInit(this, browserView);
        bWebViewInit.Init();

        bWebViewInit.getWebView().loadUrl(PAGE_URL);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an onDestroy that runs when onCreate ended before the helper was
        // built.
        if(bWebViewInit != null) bWebViewInit.Destroy();
    }





}
