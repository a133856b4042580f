package com.valnebex.anpan.longtalkstoplite;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * First boot on a HUAWEI device: asks the user to let the app keep running in the background.
 * MainActivity stays underneath; OK records firstHWboot=false so that it does not open again.
 */
public class HuaweiFirstBootActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huawei_first_boot);
    }

    public void onOkClick(View v) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("firstHWboot", false).commit();
        finish();
    }
}
