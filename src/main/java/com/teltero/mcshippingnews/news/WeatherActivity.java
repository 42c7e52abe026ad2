/*
 * Loads the weather page under its own title by setting both fields before the parent's onCreate
 * reads them.
 */
package com.teltero.mcshippingnews.news;

import android.os.Bundle;

public class WeatherActivity extends BdiWebViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        page = "http://www.shipnews.example/m/weather.jsp";
        title = "天气";
        super.onCreate(savedInstanceState);
    }
}
