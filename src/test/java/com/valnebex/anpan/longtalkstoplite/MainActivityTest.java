/*
 * Robolectric tests of what MainActivity does on launch. They cover settings migration and flag
 * resets, the KickReset extra, the first-boot warning, the pager, runtime and overlay permissions,
 * the StartBoot flag and reading the call history table. Each test builds the activity with launch
 * and reads the outcome from the default SharedPreferences, shown dialogs, toasts and started
 * intents. The helpers dialog, click and started find a dialog by its title, press its positive
 * button, and pick a started intent by its action.
 */
package com.valnebex.anpan.longtalkstoplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

    MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Only dialogs that are still showing count, so a dismissed dialog with the same title gives
     * null. Every shown dialog is cast to AlertDialog.
     */
    static AlertDialog dialog(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && title.contentEquals(shadowOf((AlertDialog) dialog).getTitle())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    static void click(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's effects, such as dismissing and starting activities, run through the main
        // looper, so idling lets them finish before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started activity with this action; the permission request before it is passed over. */
    Intent started(String action) {
        Intent intent;
        // When the queue runs out, getNextStartedActivity gives null and intent.getAction()
        // throws, which fails the test.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (!action.equals(intent.getAction()));
        return intent;
    }

    @Test
    public void launchResetsFlagsAndCopiesMissingSettingsAsDefaults() {
        // The three flags are set to true first, so the assertions below show that launch resets
        // them to false.
        sp.edit().putBoolean("prefFinCallBootStatus", true).putBoolean("nendClose", true)
                .putBoolean("prefilter_StatusFLG", true).commit();
        launch();
        assertFalse(sp.getBoolean("prefFinCallBootStatus", true));
        assertFalse(sp.getBoolean("nendClose", true));
        assertFalse(sp.getBoolean("prefilter_StatusFLG", true));
        // No old string settings exist here, so the int settings receive the defaults 240 and 270,
        // and oldPrefClear marks the copy as done.
        assertEquals(240, sp.getInt("prefAlertSec1", 0));
        assertEquals(270, sp.getInt("prefFinCallSec1", 0));
        assertTrue(sp.getBoolean("oldPrefClear", false));
    }

    @Test
    public void oldSettingsAreCopiedOnceAndANonNumberBecomesTheDefault() {
        // "300" parses to 300. "abc" is not a number, so prefFinCallSec1 falls back to the default
        // 270.
        sp.edit().putString("prefAlertSec", "300").putString("prefFinCallSec", "abc").commit();
        launch();
        assertEquals(300, sp.getInt("prefAlertSec1", 0));
        assertEquals(270, sp.getInt("prefFinCallSec1", 0));

        // The old value is changed to 100 before the second launch, yet prefAlertSec1 keeps 300,
        // which shows the copy is not repeated.
        sp.edit().putString("prefAlertSec", "100").commit();
        launch();
        assertEquals(300, sp.getInt("prefAlertSec1", 0));
    }

    @Test
    public void kickResetRecordsTheRequestAndFinishes() {
        // With KickReset, launch records prefResetCallFlg, shows the toast and finishes. It shows
        // no dialog and requests no permissions.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("KickReset", true)).setup().get();
        assertTrue(sp.getBoolean("prefResetCallFlg", false));
        assertEquals("リセットを受け付けました", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void firstBootWarningShowsUntilOk() {
        String title = app.getString(R.string.MainActivity_firstBoot_Warning_Title);
        launch();
        AlertDialog warning = dialog(title);
        assertNotNull(warning);
        click(warning);
        assertTrue(sp.getBoolean("firstbootWan", false));

        // Clearing the list of shown dialogs lets the second check see only the dialogs from the
        // second launch.
        ShadowDialog.reset();
        launch();
        assertNull(dialog(title));
    }

    @Test
    public void noFirstBootWarningOnASoftBankSim() {
        // A SoftBank SIM suppresses the first-boot warning. The last assertion confirms the helper
        // reports SoftBank for this code.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("44020");
        launch();
        assertNull(dialog(app.getString(R.string.MainActivity_firstBoot_Warning_Title)));
        assertTrue(new longtalk_common().GetCarrierSBSetting(app));
    }

    @Test
    public void pagerShowsTheFivePagesWithTheirTitles() {
        ViewPager pager = launch().findViewById(R.id.viewPager);
        MainActivity.CustomPagerAdapter adapter = (MainActivity.CustomPagerAdapter) pager.getAdapter();
        // pages and titles are parallel by index: entry i of each must match adapter item i.
        Class<?>[] pages = {fragment0.class, fragment1.class, fragment2.class, fragment3.class, fragment4.class};
        int[] titles = {R.string.fragment0_General, R.string.fragment1_More, R.string.fragment2_Log,
                R.string.fragment3_SendConfirm, R.string.fragment4_UpdateHistory};
        assertEquals(5, adapter.getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(pages[i], adapter.getItem(i).getClass());
            assertEquals(app.getString(titles[i]), adapter.getPageTitle(i));
        }
        // The tab strip that shows the page titles is the pager's first child.
        assertTrue(pager.getChildAt(0) instanceof PagerTabStrip);
    }

    @Test
    public void missingPermissionsAreRequestedAndARefusalLeadsToTheAppSettings() {
        MainActivity activity = launch();
        // No permissions were granted, so launch requests all five in one request.
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(5, requested.length);
        // Empty result arrays leave nothing denied, so no dialog comes up.
        activity.onRequestPermissionsResult(999, new String[0], new int[0]);
        assertNull(dialog("ご注意(権限不足)"));

        // A single denial, here at index 3, is enough to show the dialog. Its OK opens the app's
        // details settings with a package: URI.
        int[] results = {0, 0, 0, PackageManager.PERMISSION_DENIED, 0};
        activity.onRequestPermissionsResult(999, requested, results);
        click(dialog("ご注意(権限不足)"));
        assertEquals("package:" + app.getPackageName(), started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).getDataString());
    }

    @Test
    public void grantedPermissionsAreNotRequested() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.CALL_PHONE);
        // With all five granted, launch requests nothing.
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void overlayPermissionLeadsToTheOverlaySettings() {
        launch();
        // While the overlay permission is missing, this dialog shows on launch, and OK opens the
        // overlay settings for this package.
        click(dialog("権限確認"));
        assertEquals("package:" + app.getPackageName(), started(Settings.ACTION_MANAGE_OVERLAY_PERMISSION).getDataString());

        ShadowDialog.reset();
        ShadowSettings.setCanDrawOverlays(true);
        launch();
        assertNull(dialog("権限確認"));
    }

    @Test
    public void startBootNotifiesAndMovesTheTaskBack() {
        // With StartBoot set, launch shows a toast, clears the flag and moves its task to the
        // back.
        sp.edit().putBoolean("StartBoot", true).commit();
        MainActivity activity = launch();
        assertEquals("通話時間タイマー起動しました", ShadowToast.getTextOfLatestToast());
        assertFalse(sp.getBoolean("StartBoot", true));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void sqlSelectTestReadsTheTalkHistory() {
        ContentValues row = new ContentValues();
        row.put("DialNumber", "0312345678");
        // The row goes in through the same singleton helper, so SqlSelectTest has a row to read.
        // The test passes when nothing is logged under the ERROR tag.
        DatabaseHelper.getInstance(app).getWritableDatabase().insert("TBL_TalkHistory", null, row);
        launch().SqlSelectTest();
        assertTrue(ShadowLog.getLogsForTag("ERROR").isEmpty());
    }
}
