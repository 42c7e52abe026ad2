/*
 * Loads the fuel price page under its own title by setting both fields before the parent's
 * onCreate reads them.
 */
package com.teltero.mcshippingnews.news;

import android.os.Bundle;

public class OilWebViewActivity extends BdiWebViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        page = "http://www.shipnews.example/m/oil.jsp";
        title = "燃油价格";
        super.onCreate(savedInstanceState);
    }
}
