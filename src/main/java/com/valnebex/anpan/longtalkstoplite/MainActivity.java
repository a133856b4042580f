/*
 * Acts as the launcher screen. Each time it is created it first clears several run-state flags in
 * the default shared preferences. It then either records a reset request and closes, or migrates
 * old timer settings, checks carrier and manufacturer, and either routes to a first-boot setup
 * screen or shows a five-page tab view. Preference keys are the state shared with the rest of the
 * app, and several one-shot flags are cleared here or by a dialog button. On Android 6 and later
 * it also asks for runtime permissions and the overlay permission, and onStart sends the task to
 * the back when the StartBoot flag is set.
 */
package com.valnebex.anpan.longtalkstoplite;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends FragmentActivity {


    private ViewPager mViewPager;
    private DatabaseHelper mDBHelper;
    TelephonyManager tm;
    /**
     * Assigned at the start of onCreate and read later by CustomPagerAdapter.getPageTitle, so the
     * adapter must not be built before this is set.
     */
    Resources res;
    // 日本SoftBank対応用
    boolean SBSetting_Flg = false;
    // 画面オーバーレイパーミッション確認用
    int REQUEST_SYSTEM_OVERLAY = 1;
    //ユーザーパーミッションレスポンス用
    final int RESPOSE_PERMISSION = 999;


    CustomPagerAdapter mCustomPagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        res = this.getResources();


        // Both groups of writes are committed synchronously before the KickReset check, so even a
        // reset launch that finishes at once leaves these flags cleared.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        //フラグを元に戻す
        editor.putBoolean("prefFinCallBootStatus", false);
        editor.commit();


        //画面閉じフラグ変更
        editor.putBoolean("nendClose", false);
        //prefilter(追番機能の実行フラグ)の状態を明示的にfalseにしておく
        editor.putBoolean("prefilter_StatusFLG", false);
        editor.commit();

        //KickReset指定で起動された時はリセットフラグを立てて終了する
        Intent itIntent = getIntent();
        // A missing extra reads as false, so an ordinary launch never takes the reset path.
        Boolean ResetFlg = itIntent.getBooleanExtra("KickReset", false);

        // A reset launch only sets prefResetCallFlg, shows a toast and closes; the return skips
        // the migration, dialogs, pager and permission requests below.
        if(ResetFlg.booleanValue() == true)
        {
            //ResetFlgをtrueにする
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            final SharedPreferences.Editor editor_reset = pref.edit();
            editor_reset.putBoolean("prefResetCallFlg", true);
            editor_reset.commit();

            //メッセ出し
            Toast.makeText(this, "リセットを受け付けました", Toast.LENGTH_LONG).show();
            finish();
            return;
        }


            // One-time migration: the old string settings are parsed into int keys with a 1
            // suffix, and oldPrefClear marks the work done so later launches skip it. Example: a
            // stored prefAlertSec of "300" becomes prefAlertSec1 = 300, while an unparsable "abc"
            // falls back to 240; prefFinCallSec falls back to 270 the same way.
            if(sharedPreferences.getBoolean("oldPrefClear", false) != true) {

                int prefAlertSec = 0;
                final String DEFAULT_PREF_ALERT_SEC = "240";
                try {
                    prefAlertSec = Integer.parseInt(sharedPreferences.getString("prefAlertSec", DEFAULT_PREF_ALERT_SEC));
                } catch (NumberFormatException e) {
                    prefAlertSec = Integer.parseInt(DEFAULT_PREF_ALERT_SEC);
                }
                //Setしなおす
                editor.putInt("prefAlertSec1", prefAlertSec);

                int prefFinSec = 0;
                final String DEFAULT_PREF_FIN_SEC = "270";
                try {
                    prefFinSec = Integer.parseInt(sharedPreferences.getString("prefFinCallSec", DEFAULT_PREF_FIN_SEC));
                } catch (NumberFormatException e) {
                    prefFinSec = Integer.parseInt(DEFAULT_PREF_FIN_SEC);
                }
                //Setしなおす
                editor.putInt("prefFinCallSec1", prefFinSec);

                editor.commit();

                // The done flag is committed after the converted values, so if the process stops
                // between the two commits the migration simply runs again on the next launch.
                editor.putBoolean("oldPrefClear", true);
                editor.commit();
            }



        longtalk_common lctool = new longtalk_common();
        SBSetting_Flg = lctool.GetCarrierSBSetting(getApplicationContext());


        String mModel = Build.MANUFACTURER;

        mModel = mModel.toUpperCase();

        // Substring match on the uppercased manufacturer name; because of the else-if, at most one
        // flag is set, and a name containing both words counts as Huawei.
        if (mModel.indexOf("HUAWEI") >= 0) {
            HWSetting_Flg = true;
        } else if (mModel.indexOf("ASUS") >= 0) {
            ASSetting_Flg = true;
        }

        //初回起動時の警告を表示する
        if (sharedPreferences.getBoolean("firstbootWan", false) != true && SBSetting_Flg != true) {

            final AlertDialog.Builder finishalertDialog = new AlertDialog.Builder(MainActivity.this);
            TextView tv = new TextView(this);
            tv.setText(res.getString(R.string.MainActivity_firstBoot_Warning_Message));
            tv.setPadding(20, 10, 20, 10);
            finishalertDialog.setTitle(res.getString(R.string.MainActivity_firstBoot_Warning_Title));
            finishalertDialog.setView(tv);
            finishalertDialog.setIcon(android.R.drawable.stat_sys_warning);
            finishalertDialog.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int which) {

                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("firstbootWan", true);
                            editor.commit();

                        }
                    });
            finishalertDialog.create();
            finishalertDialog.show();
        }


        //ViewPagerに使うFragmentPagerAdapterの生成
        mCustomPagerAdapter = new CustomPagerAdapter(getSupportFragmentManager(), this);

        //ViewPagerにアダプターを設定
        mViewPager = findViewById(R.id.viewPager);
        mViewPager.setAdapter(mCustomPagerAdapter);

        //ViewPagerFragment切り替え後のListener
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //ページのスクロール中に起動
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            //指定ページに切り替わり終わったタイミングで起動
            @Override
            public void onPageSelected(int position) {
            }

            //ページの切り替わりの状態変化で起動
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        //SoftBankの場合はデフォルトの画面をSoftBank用にする
        if (SBSetting_Flg == true) {

            // 一度もSB専用部分を設定していない
            if (sharedPreferences.getBoolean("firstSBboot", true)) {

                Intent intent = new Intent(getApplicationContext(), com.valnebex.anpan.longtalkstoplite.SBFirstBootActivity.class);
                intent.putExtra("TransitionSource", getComponentName().getClassName());
                startActivity(intent);
                finish();

            } else {

                //前の画面を聞き取り保持して飛ばなきゃいけない
                String BefActivity = sharedPreferences.getString("BefActivity", "");

                if (BefActivity.equals("SBFirstBootSubscriberActivity")) {
                    Intent secondIntent = new Intent(getApplicationContext(), com.valnebex.anpan.longtalkstoplite.SBFirstBootSubscriberActivity.class);
                    secondIntent.putExtra("TransitionSource", getComponentName().getClassName());
                    startActivity(secondIntent);
                    finish();
                } else if (BefActivity.equals("SBFirstBootNonSubscriberActivity")) {
                    Intent secondIntent = new Intent(getApplicationContext(), com.valnebex.anpan.longtalkstoplite.SBFirstBootNonSubscriberActivity.class);
                    secondIntent.putExtra("TransitionSource", getComponentName().getClassName());
                    startActivity(secondIntent);
                    finish();
                }

            }


        } else {

            // The Huawei and Asus setup screens are started without finish(), so this activity
            // stays beneath them. Their firstHWboot and firstASboot flags are not changed here, so
            // the screen returns on each launch until the flag is set to false.
            if (HWSetting_Flg) {
                if (sharedPreferences.getBoolean("firstHWboot", true)) {
                    Intent intent = new Intent(getApplicationContext(), com.valnebex.anpan.longtalkstoplite.HuaweiFirstBootActivity.class);
                    startActivity(intent);
                }
            }
            if (ASSetting_Flg) {
                if (sharedPreferences.getBoolean("firstASboot", true)) {
                    Intent intent = new Intent(getApplicationContext(), com.valnebex.anpan.longtalkstoplite.AsusFirstBootActivity.class);
                    startActivity(intent);
                }
            }

        }


        //Android6以上の場合はユーザーパーミッションと画面オーバーレイパーミッションの許可を求める
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Both requests run one after the other, so the permission dialog and the overlay
            // alert can appear together. Both use API 23 calls, which is why they must stay inside
            // this version check.
            requestUserPermission();

            requestOverLayPermission();

        }

    }

    @Override
    protected void onStart() {
        super.onStart();


        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        //StartBootフラグが立っていれば通知してアクティビティを背面に回す
        if (sharedPreferences.getBoolean("StartBoot", false)) {

            //ユーザーに通知したい
            Toast.makeText(MainActivity.this, "通話時間タイマー起動しました", Toast.LENGTH_LONG).show();

            // The flag is cleared before moveTaskToBack, so the next onStart, for example when the
            // user brings the app forward, shows the activity instead of hiding it again.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("StartBoot", false);
            editor.commit();

            moveTaskToBack(true);
        }
    }


    /**
     * Builds the tabs by position. getCount, getItem and getPageTitle must stay in step, so adding
     * a page means changing all three.
     */
    protected class CustomPagerAdapter extends FragmentPagerAdapter {
        public CustomPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {

                case 0:

                    return new fragment0();

                case 1:

                    return new fragment1();

                case 2:

                    return new fragment2();

                case 3:

                    return new fragment3();

                case 4:

                    return new fragment4();

                default:
                    break;
            }

            return null;
        }




        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the outer activity's res; a position outside 0 to 4 gives an empty
            // title.
            String title = "";

            switch (position) {
                case 0:
                    title = res.getString(R.string.fragment0_General);
                    break;
                case 1:
                    title = res.getString(R.string.fragment1_More);
                    break;
                case 2:
                    title = res.getString(R.string.fragment2_Log);
                    break;
                case 3:
                    title = res.getString(R.string.fragment3_SendConfirm);
                    break;
                case 4:
                    title = res.getString(R.string.fragment4_UpdateHistory);
                    break;
            }
            return title;
        }

    }


    /**
     * Reads TBL_TalkHistory through DatabaseHelper.getInstance. Each query catches SQLException on
     * its own, so a failure in the first still lets the second run.
     */
    public void SqlSelectTest() {

        mDBHelper = DatabaseHelper.getInstance(this);
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        //TBL_TalkHistory表示用
        try {

            int no;
            String DialNumber;
            // 読込
            SQLiteCursor cursor = (SQLiteCursor) db.rawQuery("Select no,DialNumber from TBL_TalkHistory", null);
            cursor.moveToFirst();
            // The loop is bounded by getCount rather than by the result of moveToFirst, so an
            // empty table skips the body without reading any column.
            for (int i = 0; i < cursor.getCount(); i++) {
                // 各カラム値読取
                no = cursor.getInt(0);
                DialNumber = cursor.getString(1);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("ERROR", e.toString());
        }

        try {

            long no;
            // 読込
            SQLiteCursor cursor = (SQLiteCursor) db.rawQuery("Select MAX(no) from TBL_TalkHistory", null);
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                // 各カラム値読取
                no = cursor.getLong(0);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("ERROR", e.toString());
        }

    }


    /**
     * Set in onCreate from Build.MANUFACTURER, and read only there to choose the Huawei or Asus
     * setup screen.
     */
    boolean HWSetting_Flg = false;
    boolean ASSetting_Flg = false;

    /**
     * 動的に実行許可を得る方法
     */
    public void requestUserPermission(){

        // パーミッションの許可状態を確認する
        //コンタクトアクセス,ストレージアクセス,電話状態,発信監視,電話発信の許可
        Boolean permitOK = true;

        // すでに許可しているか確認
        if ( checkSelfPermission( Manifest.permission.READ_CONTACTS ) == PackageManager.PERMISSION_DENIED ) {
            permitOK = false;
        }
        if ( checkSelfPermission( Manifest.permission.READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_DENIED) {
            permitOK = false;
        }
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
            permitOK = false;
        }
        if (checkSelfPermission(Manifest.permission.PROCESS_OUTGOING_CALLS) == PackageManager.PERMISSION_DENIED) {
            permitOK = false;
        }
        if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_DENIED) {
            permitOK = false;
        }

        // パーミッションを許可していなければ許可を求める
        if (!permitOK) {
            // If even one of the five permissions is missing, all five are requested together.
            // onRequestPermissionsResult reads the results by position in this exact order, so the
            // array and those indexes must change together.
            requestPermissions( new String[]{
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.PROCESS_OUTGOING_CALLS,
                    Manifest.permission.CALL_PHONE
            }, RESPOSE_PERMISSION );
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results arrive in the order requestUserPermission listed them; any other request code
        // falls through and nothing is done.
        switch ( requestCode ) {
            // Any entry that was not granted shows the settings prompt.
            case RESPOSE_PERMISSION:
                // A cancelled request delivers an empty array; the next launch asks again.
                if ( grantResults.length == 0 ) {
                    break;
                }
                // Example: READ_CONTACTS denied and the other four granted gives grantResults[0] =
                // PERMISSION_DENIED, so the alert still appears.
                if ( grantResults[0] != PackageManager.PERMISSION_GRANTED ||
                        grantResults[1] != PackageManager.PERMISSION_GRANTED ||
                        grantResults[2] != PackageManager.PERMISSION_GRANTED ||
                        grantResults[3] != PackageManager.PERMISSION_GRANTED ||
                        grantResults[4] != PackageManager.PERMISSION_GRANTED ) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle("ご注意(権限不足)");
                    alertDialog.setMessage("通話時間タイマーは正しく機能出来ません。\n" +
                            "大変恐縮ですがアプリの設定画面で権限を許可してください。");
                    alertDialog.setPositiveButton("権限設定へ",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // The package: URI opens this app's own details page instead
                                    // of the general settings list.
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    startActivity(intent);

                                }
                            }
                    );
                    alertDialog.show();

                }
                break;
        }
    }

    /**
     * Shows the alert only while the app cannot draw over other apps. The button opens that
     * permission's settings page for this package and no result is awaited, so the check simply
     * repeats on the next launch.
     */
    public void requestOverLayPermission(){
        // 他アプリより優先して表示するためのView
        if(!Settings.canDrawOverlays(getApplicationContext())) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("権限確認");
            alertDialog.setMessage("電話アプリ上に監視ﾒﾆｭｰを表示する為に『重ねて表示』を許可ください。");
            alertDialog.setPositiveButton("権限設定へ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivity(intent);

                }
            });
            alertDialog.show();

        }
    }

    public void onStartClick(View v) {
    }

}
