/*
 * Shows a bundled help page in a WebView, chosen by the help_option extra, which names a file
 * under the assets help folder.
 */
package com.dalsanex.mimecraft.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.dalsanex.mimecraft.R;

public class LoadHtmlActivity extends AppCompatActivity {
    private WebView wBWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acriviy_loadhtml);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // No navigation icon is shown; the back view iVAIBack handles leaving instead.
        toolbar.setNavigationIcon(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        init();
    }

    private void init() {
        wBWebView = findViewById(R.id.wBWebView);
        String htmlFile = getIntent().getStringExtra("help_option");
        wBWebView.loadUrl("file:///android_asset/help/" + htmlFile);

        findViewById(R.id.iVAIBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadHtmlActivity.this.onBackPressed();
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
