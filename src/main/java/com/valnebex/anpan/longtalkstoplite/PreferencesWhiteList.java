/*
 * Shows ten whitelist number entries, WhiteDialNo_1 to WhiteDialNo_10, loaded from the
 * preferences_whitelist resource and saved in the default shared preferences. On creation, each
 * entry's summary is set to its saved text, or cleared when nothing is saved. One shared change
 * listener is then attached to all ten. When the user edits an entry, the listener copies the new
 * text into that entry's summary and accepts the change, so the value is saved.
 */
package com.valnebex.anpan.longtalkstoplite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

//ホワイトリスト設定
public class PreferencesWhiteList extends PreferenceActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // preferences_whitelistをロードします。
        addPreferencesFromResource(R.layout.preferences_whitelist);


        // 設定情報が保存されているインスタンスを取得します。
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);


        // Each key must exist in the resource as an EditTextPreference; otherwise the cast or the
        // setSummary call below fails.
        EditTextPreference MyNumPref = (EditTextPreference) this.findPreference("WhiteDialNo_1");

        // A key that was never saved and a key saved as blank both match here, so neither shows a
        // summary. A stored "123" shows 123 as the summary.
        if(sp.getString("WhiteDialNo_1", "").equals("")) {

            MyNumPref.setSummary("");
        }
        else {

            MyNumPref.setSummary(MyNumPref.getText());
        }

        // The same check repeats for entries 2 to 10, reusing one local variable.
        MyNumPref = (EditTextPreference) this.findPreference("WhiteDialNo_2");

        if(sp.getString("WhiteDialNo_2", "").equals("")) {

            MyNumPref.setSummary("");
        }
        else {

            MyNumPref.setSummary(MyNumPref.getText());
        }

        MyNumPref = (EditTextPreference) this.findPreference("WhiteDialNo_3");

        if(sp.getString("WhiteDialNo_3", "").equals("")) {

            MyNumPref.setSummary("");
        }
        else {

            MyNumPref.setSummary(MyNumPref.getText());
        }

        MyNumPref = (EditTextPreference) this.findPreference("WhiteDialNo_4");

        if(sp.getString("WhiteDialNo_4", "").equals("")) {

            MyNumPref.setSummary("");
        }
        else {

            MyNumPref.setSummary(MyNumPref.getText());
        }

        MyNumPref = (EditTextPreference) this.findPreference("WhiteDialNo_5");

        if(sp.getString("WhiteDialNo_5", "").equals("")) {

            MyNumPref.setSummary("");
        }
        else {

            MyNumPref.setSummary(MyNumPref.getText());
        }

        MyNumPref = (EditTextPreference) this.findPreference("WhiteDialNo_6");

        if(sp.getString("WhiteDialNo_6", "").equals("")) {

            MyNumPref.setSummary("");
        }
        else {

            MyNumPref.setSummary(MyNumPref.getText());
        }

        MyNumPref = (EditTextPreference) this.findPreference("WhiteDialNo_7");

        if(sp.getString("WhiteDialNo_7", "").equals("")) {

            MyNumPref.setSummary("");
        }
        else {

            MyNumPref.setSummary(MyNumPref.getText());
        }

        MyNumPref = (EditTextPreference) this.findPreference("WhiteDialNo_8");

        if(sp.getString("WhiteDialNo_8", "").equals("")) {

            MyNumPref.setSummary("");
        }
        else {

            MyNumPref.setSummary(MyNumPref.getText());
        }

        MyNumPref = (EditTextPreference) this.findPreference("WhiteDialNo_9");

        if(sp.getString("WhiteDialNo_9", "").equals("")) {

            MyNumPref.setSummary("");
        }
        else {

            MyNumPref.setSummary(MyNumPref.getText());
        }

        MyNumPref = (EditTextPreference) this.findPreference("WhiteDialNo_10");

        if(sp.getString("WhiteDialNo_10", "").equals("")) {

            MyNumPref.setSummary("");
        }
        else {

            MyNumPref.setSummary(MyNumPref.getText());
        }



        // Registers the same listener object on all ten entries. Without it, a summary would keep
        // the text it had when the screen opened, even after an edit.
        EditTextPreference WhiteDialNo_1 = (EditTextPreference)findPreference("WhiteDialNo_1");

        WhiteDialNo_1.setOnPreferenceChangeListener(onPreferenceChangeListener);

        EditTextPreference WhiteDialNo_2 = (EditTextPreference)findPreference("WhiteDialNo_2");

        WhiteDialNo_2.setOnPreferenceChangeListener(onPreferenceChangeListener);

        EditTextPreference WhiteDialNo_3 = (EditTextPreference)findPreference("WhiteDialNo_3");

        WhiteDialNo_3.setOnPreferenceChangeListener(onPreferenceChangeListener);

        EditTextPreference WhiteDialNo_4 = (EditTextPreference)findPreference("WhiteDialNo_4");

        WhiteDialNo_4.setOnPreferenceChangeListener(onPreferenceChangeListener);

        EditTextPreference WhiteDialNo_5 = (EditTextPreference)findPreference("WhiteDialNo_5");

        WhiteDialNo_5.setOnPreferenceChangeListener(onPreferenceChangeListener);

        EditTextPreference WhiteDialNo_6 = (EditTextPreference)findPreference("WhiteDialNo_6");

        WhiteDialNo_6.setOnPreferenceChangeListener(onPreferenceChangeListener);

        EditTextPreference WhiteDialNo_7 = (EditTextPreference)findPreference("WhiteDialNo_7");

        WhiteDialNo_7.setOnPreferenceChangeListener(onPreferenceChangeListener);

        EditTextPreference WhiteDialNo_8= (EditTextPreference)findPreference("WhiteDialNo_8");

        WhiteDialNo_8.setOnPreferenceChangeListener(onPreferenceChangeListener);

        EditTextPreference WhiteDialNo_9 = (EditTextPreference)findPreference("WhiteDialNo_9");

        WhiteDialNo_9.setOnPreferenceChangeListener(onPreferenceChangeListener);

        EditTextPreference WhiteDialNo_10 = (EditTextPreference)findPreference("WhiteDialNo_10");

        WhiteDialNo_10.setOnPreferenceChangeListener(onPreferenceChangeListener);

    }


    /**
     * Created as a field initializer, so it already exists when onCreate registers it; it only
     * passes each change to the helper below.
     */
    EditTextPreference.OnPreferenceChangeListener onPreferenceChangeListener = new EditTextPreference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            return editTextPreference_OnPreferenceChange(preference, newValue);

        }

    };

    /**
     * Sets the summary to the new text and then returns true, which lets the preference framework
     * save newValue; returning false would keep the old value.
     */
    private boolean
    editTextPreference_OnPreferenceChange(Preference preference, Object newValue) {

        String newStr = newValue.toString();

        if ( newStr != null ) {

            preference.setSummary(newStr);
            return true;

        } else {

            return false;
        }

    }


}
