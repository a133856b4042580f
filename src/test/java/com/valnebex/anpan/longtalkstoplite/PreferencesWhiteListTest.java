/*
 * Tests PreferencesWhiteList's EditTextPreference entries, keyed WhiteDialNo_1 to WhiteDialNo_10.
 * Each entry shows its stored number as the summary, or an empty summary when nothing is stored. A
 * number entered through the entry's dialog must update the summary at once and be saved under the
 * same key.
 */
package com.valnebex.anpan.longtalkstoplite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesWhiteListTest {

    @Test
    public void summariesShowTheStoredNumbersAndAnEditAtOnce() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The value is stored before the activity is built, so its onCreate can read it.
        sp.edit().putString("WhiteDialNo_1", "0312345678").commit();
        PreferencesWhiteList activity = Robolectric.buildActivity(PreferencesWhiteList.class).setup().get();
        EditTextPreference first = (EditTextPreference) activity.findPreference("WhiteDialNo_1");
        EditTextPreference last = (EditTextPreference) activity.findPreference("WhiteDialNo_10");
        assertEquals("0312345678", first.getSummary());
        // An entry with no stored number gets an empty summary, not null.
        assertEquals("", last.getSummary());

        // The edit goes through the preference's own dialog, as a tap on the entry opens it.
        last.performClick(activity.getPreferenceScreen());
        last.getEditText().setText("09011112222");
        ((AlertDialog) last.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the dialog's click handling update the preference before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("09011112222", last.getSummary());
        assertEquals("09011112222", sp.getString("WhiteDialNo_10", null));
    }
}
