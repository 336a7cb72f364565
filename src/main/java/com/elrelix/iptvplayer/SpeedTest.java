/*
 * Shows a web page in a WebView with JavaScript enabled, taking the URL from the launching intent.
 * It loads the "speedtest" extra when "speedaction" is present, otherwise "satinlink" when
 * "satinaction" is present. MainActivity's speed test icon and satinal button start it.
 */
package com.elrelix.iptvplayer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SpeedTest extends AppCompatActivity {

    WebView speedTest;
    String loadUrl, speedLink, speedaction, satinaction, satinLink;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.speedtest_layout);

        if(getIntent() != null)
        {
            // speedaction is tested first, so if both action extras were set, the speed test URL
            // wins.
            if (getIntent().getExtras().getString("speedaction") != null) {
                loadUrl = getIntent().getExtras().getString("speedtest");
            } else if(getIntent().getExtras().getString("satinaction") != null)
            {
                loadUrl = getIntent().getExtras().getString("satinlink");
            }
        }

        speedTest = findViewById(R.id.webViewSpeedTest);
        speedTest.getSettings().setJavaScriptEnabled(true);
        speedTest.loadUrl(loadUrl);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        speedTest.setWebViewClient(new WebViewClient());
    }
}
