/*
 * Runs one simulated start of the app and prints it as a transcript. start restores the saved
 * settings, applies the SIM and maker options and opens the first screen. It optionally presses a
 * button by its text, then saves the settings. open prints a screen and calls events, which prints
 * new toasts and dialogs and opens each activity started since. Because events calls open, screens
 * are followed depth-first. dialogsShown and toastsShown hold how many items were already printed,
 * so nothing prints twice. top is the last screen opened, and the press acts on it.
 */
package com.valnebex.anpan.longtalkstoplite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Map;
import java.util.Properties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start under Robolectric, its host here: launches MainActivity (or PreferencesWhiteList
 * with -Dscreen=whitelist) as a user would, prints what shows, follows the screens that open, and
 * with -Dpress=text taps that button on the top screen or dialog. Options -DKickReset=true,
 * -Dsim=SIM operator code, -Dmaker=device maker. The settings are kept in target/start-prefs.properties
 * between runs, as on a device; delete it to start as a new user. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * A relative path, resolved against the directory the test runs in.
     */
    static final File PREFS = new File("target/start-prefs.properties");

    Application app;
    int dialogsShown;
    int toastsShown;
    /**
     * Set by each open, so after a chain of screens it holds the last one built, even if that
     * screen is already finishing.
     */
    Activity top;

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        load(sp);
        if (System.getProperty("sim") != null) {
            shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator(System.getProperty("sim"));
        }
        if (System.getProperty("maker") != null) {
            ShadowBuild.setManufacturer(System.getProperty("maker"));
        }
        System.out.println("device maker " + Build.MANUFACTURER + ", SIM operator '"
                + app.getSystemService(TelephonyManager.class).getSimOperator() + "'");

        boolean whitelist = "whitelist".equals(System.getProperty("screen"));
        Intent intent = new Intent(app, whitelist ? PreferencesWhiteList.class : MainActivity.class);
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        if (Boolean.getBoolean("KickReset")) {
            intent.putExtra("KickReset", true);
        }
        open(intent);
        String press = System.getProperty("press");
        if (press != null) {
            // The top screen is searched first. Showing dialogs are tried in order only while no
            // button has been found, so the first match wins.
            Button button = find(top.getWindow().getDecorView(), press);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (button == null && dialog.isShowing()) {
                    button = find(dialog.getWindow().getDecorView(), press);
                }
            }
            System.out.println("\n== press [" + press + "]" + (button == null ? ": no such button" : ""));
            if (button != null) {
                button.performClick();
                // Idling runs what the click posted before events looks for new toasts, dialogs
                // and started screens.
                shadowOf(Looper.getMainLooper()).idle();
                events(top);
            }
        }
        // Saving happens after the press, so the settings kept are the ones left at the end of the
        // whole run.
        save(sp);
    }

    /** Builds the screen that the intent names and shows it and whatever it opens next. */
    void open(Intent intent) throws Exception {
        // Only intents with a component reach here, because events prints action-only intents
        // instead of opening them.
        Class<?> screen = Class.forName(intent.getComponent().getClassName());
        System.out.println("\n== " + screen.getSimpleName());
        Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
        top = activity;
        // Screens without this id give null and fall through to the preference branch or to the
        // plain view printout.
        ViewPager pager = activity.findViewById(R.id.viewPager);
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                System.out.println("page " + i + ": " + adapter.getPageTitle(i));
            }
        } else if (activity instanceof PreferenceActivity) {
            PreferenceScreen entries = ((PreferenceActivity) activity).getPreferenceScreen();
            for (int i = 0; i < entries.getPreferenceCount(); i++) {
                Preference pref = entries.getPreference(i);
                System.out.println(pref.getKey() + " [" + pref.getTitle() + "]: " + pref.getSummary());
            }
        } else {
            print(activity.getWindow().getDecorView());
        }
        // Only the most recent permission request is printed.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            System.out.println("asks for permissions: " + String.join(", ", request.requestedPermissions));
        }
        // The started-activity queue belongs to the application, so a screen opened from inside
        // events may also consume intents started by an outer screen.
        events(activity);
    }

    /** Prints the toasts and dialogs that came up, and follows the screens opened. */
    void events(Activity activity) throws Exception {
        for (; toastsShown < shadowOf(app).getShownToasts().size(); toastsShown++) {
            Toast toast = shadowOf(app).getShownToasts().get(toastsShown);
            // The toast's text is read from the shadow's "text" field by reflection.
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
        for (; dialogsShown < ShadowDialog.getShownDialogs().size(); dialogsShown++) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(dialogsShown);
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView());
        }
        // isFinishing is true once the activity has called finish(), for example after a
        // first-boot screen hands over.
        if (activity.isFinishing()) {
            System.out.println(activity.getClass().getSimpleName() + " closes");
        }
        Intent next;
        // getNextStartedActivity removes each intent from the queue, so each is followed once, and
        // null ends the loop.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                open(next);
            } else {
                // Intents naming only an action, such as a settings screen, are printed with their
                // data instead of being opened.
                System.out.println("\n== opens " + next.getAction() + (next.getData() == null ? "" : " " + next.getData()));
            }
        }
    }

    /**
     * Walks the tree depth-first and prints only visible TextViews with text. Buttons appear in
     * brackets, so a Button "OK" prints as "  [OK]", the text to give -Dpress.
     */
    static void print(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println((view instanceof Button ? "  [" : "  ") + ((TextView) view).getText()
                    + (view instanceof Button ? "]" : ""));
        }
    }

    /**
     * Returns the first depth-first Button whose whole text equals the given string,
     * case-sensitively, or null.
     */
    static Button find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Values are stored as type:value, so that each is put back under its own type. */
    static void load(SharedPreferences sp) throws Exception {
        if (!PREFS.exists()) {
            return;
        }
        Properties stored = new Properties();
        try (FileReader reader = new FileReader(PREFS)) {
            stored.load(reader);
        }
        SharedPreferences.Editor editor = sp.edit();
        for (String key : stored.stringPropertyNames()) {
            // substring(2) drops the type letter and colon: "b:true" gives type 'b' and value
            // "true", and "s:" gives an empty string.
            String value = stored.getProperty(key).substring(2);
            // Every letter except 'b' and 'i', including 's', loads as a string.
            switch (stored.getProperty(key).charAt(0)) {
                case 'b': editor.putBoolean(key, Boolean.parseBoolean(value)); break;
                case 'i': editor.putInt(key, Integer.parseInt(value)); break;
                default: editor.putString(key, value);
            }
        }
        // All values are committed together before any screen is built, so the first launch reads
        // them.
        editor.commit();
    }

    static void save(SharedPreferences sp) throws Exception {
        Properties stored = new Properties();
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            Object value = entry.getValue();
            // Values that are neither Boolean nor Integer are tagged 's', so they load back as
            // strings.
            char type = value instanceof Boolean ? 'b' : value instanceof Integer ? 'i' : 's';
            stored.setProperty(entry.getKey(), type + ":" + value);
        }
        try (FileWriter writer = new FileWriter(PREFS)) {
            // Properties.store escapes the keys and values and writes this text as a header
            // comment.
            stored.store(writer, "settings kept between starts");
        }
    }
}
