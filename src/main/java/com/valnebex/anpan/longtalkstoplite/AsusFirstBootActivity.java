package com.valnebex.anpan.longtalkstoplite;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * First boot on an ASUS device: asks the user to let the app keep running in the background.
 * MainActivity stays underneath; OK records firstASboot=false so that it does not open again.
 */
public class AsusFirstBootActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asus_first_boot);
    }

    public void onOkClick(View v) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("firstASboot", false).commit();
        finish();
    }
}
