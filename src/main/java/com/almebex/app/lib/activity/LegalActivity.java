/*
 * Loads one fixed legal page in an in-app WebView under a toolbar with an Up arrow. The address is
 * built by appending AppConfig.LEGAL to the "webUrl" extra. Up and Back both leave with a
 * slide-down animation.
 */
package com.almebex.app.lib.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppConfig;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Shows the store's legal information: the page at AppConfig.LEGAL under the web site given in the
 * "webUrl" extra, titled "Legal".
 */
public class LegalActivity extends AppCompatActivity {

    public Context mContext;
    public Toolbar mToolbar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);
        mContext = this;

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        // The Up arrow is routed through onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Legal");

        webView = (WebView) findViewById(R.id.webView);
        // Links open inside this screen rather than in another app.
        webView.setWebViewClient(new WebViewClient());
        // Scripts on the loaded page are allowed to run.
        webView.getSettings().setJavaScriptEnabled(true);
        // Plain string concatenation adds no separator. A missing extra becomes the text "null"
        // followed by the path.
        webView.loadUrl(getIntent().getStringExtra("webUrl") + AppConfig.LEGAL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up reuses onBackPressed so that both exits get the same animation.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must follow super.onBackPressed, which finishes the activity, for the exit animation to
        // apply.
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
