package com.valnebex.anpan.longtalkstoplite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * SoftBank first boot, for a subscriber of the flat-rate call option. MainActivity reopens it
 * from BefActivity until the user taps done.
 */
public class SBFirstBootSubscriberActivity extends Activity {

    // 表示する画面
    int mLayout = R.layout.activity_sb_first_boot_subscriber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayout);
    }

    //完了: 次回からはMainActivityを表示する
    public void onDoneClick(View v) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("BefActivity", "").commit();

        Intent intent = new Intent();
        intent.setClassName(getApplicationContext(), getIntent().getStringExtra("TransitionSource"));
        startActivity(intent);
        finish();
    }
}
