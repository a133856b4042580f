/*
 * Robolectric tests of the first-boot screens that MainActivity opens. A SoftBank SIM leads
 * through SBFirstBootActivity to the subscriber or non-subscriber screen. A HUAWEI or ASUS maker
 * gets an extra screen over MainActivity. Each test launches MainActivity with launchMain and
 * follows the started intent with tap. It then checks the preferences the screens wrote and what
 * the next launch opens. Preferences are shared across the launches inside one test, so each step
 * sees what the previous screen saved.
 */
package com.valnebex.anpan.longtalkstoplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class FirstBootTest {

    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void grantPermissions() {
        // No permission request, so that the first-boot screen is the only activity started.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.CALL_PHONE);
    }

    /** Launches MainActivity and returns what it opened, or null. */
    Intent launchMain(boolean finishes) {
        // Clearing the queue makes sure the intent returned below was started by this launch, not
        // left over from an earlier tap.
        shadowOf(app).clearNextStartedActivities();
        // true means MainActivity handed over to a SoftBank screen and closed. false means it
        // stays open, either under a maker screen or with nothing started.
        assertEquals(finishes, Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
        // null means this launch started no activity at all.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens the screen as the intent asks, taps the button with that text; the screen closes. */
    void tap(Intent intent, int text) throws Exception {
        // The class is taken from the intent's component, so one helper can open whichever screen
        // MainActivity or the previous screen named.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Start.find returns null when no Button carries this text, and the click then throws,
        // which fails the test.
        Start.find(activity.getWindow().getDecorView(), app.getString(text)).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void softBankChoiceIsRememberedUntilDone() throws Exception {
        // Matches longtalk_common.SB_SIM_OPERATOR, so GetCarrierSBSetting reports a SoftBank SIM.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("44020");
        Intent choice = launchMain(true);
        assertEquals(SBFirstBootActivity.class.getName(), choice.getComponent().getClassName());

        tap(choice, R.string.SBFirstBoot_NonSubscriber);
        assertFalse(sp.getBoolean("firstSBboot", true));
        // BefActivity holds the simple class name that moveTo saved, which is how a later launch
        // knows which screen to reopen.
        assertEquals("SBFirstBootNonSubscriberActivity", sp.getString("BefActivity", null));
        Intent chosen = shadowOf(app).getNextStartedActivity();
        assertEquals(SBFirstBootNonSubscriberActivity.class.getName(), chosen.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), chosen.getStringExtra("TransitionSource"));
        // A second launch goes straight back to the chosen screen, because BefActivity is still
        // set.
        assertEquals(chosen.getComponent(), launchMain(true).getComponent());

        // Done clears BefActivity to an empty string and starts the class named in
        // TransitionSource. After that, MainActivity stays open and starts nothing.
        tap(chosen, R.string.SBFirstBoot_Done);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertNull(launchMain(false));
    }

    @Test
    public void subscriberChoiceOpensTheSubscriberScreen() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("44020");
        tap(launchMain(true), R.string.SBFirstBoot_Subscriber);
        assertEquals(SBFirstBootSubscriberActivity.class.getName(),
                launchMain(true).getComponent().getClassName());
    }

    @Test
    public void makerScreensOpenOverMainUntilOk() throws Exception {
        checkMakerScreen("HUAWEI", HuaweiFirstBootActivity.class, "firstHWboot");
        checkMakerScreen("asus", AsusFirstBootActivity.class, "firstASboot");
    }

    /**
     * Both makers run inside one test, so firstHWboot is already false when the asus launch
     * happens.
     */
    void checkMakerScreen(String maker, Class<?> screen, String key) throws Exception {
        ShadowBuild.setManufacturer(maker);
        Intent first = launchMain(false);
        assertEquals(screen.getName(), first.getComponent().getClassName());
        tap(first, R.string.FirstBoot_OK);
        assertFalse(sp.getBoolean(key, true));
        assertNull(launchMain(false));
    }
}
