/*
 * Displays one ad passed as the serializable "model" extra and chooses how by linkType. A value of
 * 2 starts an ACTION_VIEW intent for linkUrl and closes at once without inflating a layout. A
 * value of 1 loads linkUrl into the WebView, and any other value renders the ad's content as HTML.
 * The toolbar shows the ad title with a chevron back icon.
 */
package com.teltero.mcshippingnews;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.teltero.mcshippingnews.model.AdvInfo;

/**
 * Shows one ad by its linkType: 0 its HTML content, 1 its web page, 2 hands linkUrl to another app.
 */
public class AdvDetailActivity extends AppCompatActivity {

    private AdvInfo advInfo;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        advInfo = (AdvInfo) getIntent().getExtras().getSerializable("model");
        // Checked before setContentView, so an external link leaves this screen without inflating
        // it; the return stops onCreate before the toolbar and WebView lookups.
        if (advInfo.linkType == 2) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(advInfo.linkUrl)));
            finish();
            return;
        }
        setContentView(R.layout.activity_adv_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(advInfo.title);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        IconDrawable backIcon = new IconDrawable(this, FontAwesomeIcons.fa_chevron_left).colorRes(R.color.toolbar_icon).actionBarSize();
        actionBar.setHomeAsUpIndicator(backIcon);

        webView = (WebView) findViewById(R.id.webView);
        // Links followed in the page stay in this WebView.
        webView.setWebViewClient(new WebViewClient());
        if (advInfo.linkType == 1) {
            webView.loadUrl(advInfo.linkUrl);
        } else {
            // With a null base URL the stored HTML is rendered directly, decoded as UTF-8; linkUrl
            // plays no part on this path.
            webView.loadDataWithBaseURL(null, advInfo.content, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The same slide-out exit as the toolbar home button below, so both ways back look alike.
        overridePendingTransition(R.anim.stay, R.anim.out_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.out_to_right);
        }
        return super.onOptionsItemSelected(item);
    }
}
