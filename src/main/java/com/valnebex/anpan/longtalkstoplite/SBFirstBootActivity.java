package com.valnebex.anpan.longtalkstoplite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * SoftBank first boot: asks whether the user subscribes to the flat-rate call option, and
 * records the answer so that MainActivity stops sending the user here.
 */
public class SBFirstBootActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sb_first_boot);
    }

    public void onSubscriberClick(View v) {
        moveTo(SBFirstBootSubscriberActivity.class);
    }

    public void onNonSubscriberClick(View v) {
        moveTo(SBFirstBootNonSubscriberActivity.class);
    }

    //選択を記録して選んだ画面へ
    private void moveTo(Class<? extends Activity> next) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putBoolean("firstSBboot", false);
        // MainActivity compares these simple class names to reopen the chosen screen.
        editor.putString("BefActivity", next.getSimpleName());
        editor.commit();

        Intent intent = new Intent(getApplicationContext(), next);
        intent.putExtra("TransitionSource", getIntent().getStringExtra("TransitionSource"));
        startActivity(intent);
        finish();
    }
}
