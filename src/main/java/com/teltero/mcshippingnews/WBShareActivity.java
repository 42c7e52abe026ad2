/*
 * Declares an activity whose behaviour all comes from Umeng's WBShareCallBackActivity.
 */
package com.teltero.mcshippingnews;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
