/*
 * Shows one mobile web page under a toolbar whose title and back arrow are set up here. Subclasses
 * assign page and title and then call this onCreate, which reads both fields only when it builds
 * the action bar and loads the URL. The system back key and the toolbar home arrow both leave with
 * the same slide-out-to-the-right animation.
 */
package com.teltero.mcshippingnews.news;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.teltero.mcshippingnews.R;

/**
 * A page of the news site in a WebView: the BDI here; OilWebViewActivity and WeatherActivity set
 * their own page and title before onCreate.
 */
public class BdiWebViewActivity extends AppCompatActivity {
    /**
     * Read once in onCreate, so a change made after super.onCreate does not reload the page.
     */
    protected String page = "http://www.shipnews.example/m/bdi.jsp";
    protected String title = "波罗的海指数";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bdi_web_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        IconDrawable backIcon = new IconDrawable(this, FontAwesomeIcons.fa_chevron_left).colorRes(R.color.toolbar_icon).actionBarSize();
        actionBar.setHomeAsUpIndicator(backIcon);

        webView = (WebView) findViewById(R.id.webView);
        // Links followed in the page stay in this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(page);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition must follow super.onBackPressed, which finishes the activity, so that it
        // replaces the default exit animation.
        overridePendingTransition(R.anim.stay, R.anim.out_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow closes the screen as back does. The call still falls through to
            // super, and its result is returned.
            finish();
            overridePendingTransition(R.anim.stay, R.anim.out_to_right);
        }
        return super.onOptionsItemSelected(item);
    }
}
