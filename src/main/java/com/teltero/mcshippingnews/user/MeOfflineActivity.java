/*
 * Shows a toolbar and two tappable rows that open LoginActivity and RegActivity, each sliding in
 * from the right over this screen. LoginActivity starts without extras, so its fromFlag stays 0,
 * and a successful login moves on to MeOnlineActivity instead of returning here. The bottom tab
 * bar's callback is accepted and does nothing.
 */
package com.teltero.mcshippingnews.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.teltero.mcshippingnews.BottomTabBarFragment;
import com.teltero.mcshippingnews.R;

/**
 * The 我的 tab while nobody is logged in: entries to log in and to register.
 */
public class MeOfflineActivity extends AppCompatActivity implements BottomTabBarFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_offline);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.loginClicker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MeOfflineActivity.this, LoginActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.stay);
            }
        });
        findViewById(R.id.regClicker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen stays underneath, so backing out of registration returns here.
                startActivity(new Intent(MeOfflineActivity.this, RegActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.stay);
            }
        });
    }

    /**
     * Required by the bottom tab bar fragment; the URI is not used.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
