package com.weldano.dps.screens;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.weldano.dps.R;
import com.weldano.dps.notification.AlarmService;
import com.weldano.dps.util.ContextHolder;
import com.weldano.dps.util.Prefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Main activity of the app
 */
public class MainActivity extends AppCompatActivity {

    /**
     * First-launch check. "alarm_set" is written only by loadDefaultSettings, so the defaults are
     * seeded once and never overwrite choices the user makes later.
     */
    private void checkIfAlarmIsSet() {
        String alarmSet = Prefs.getPref("alarm_set", "false");
        if (alarmSet.equalsIgnoreCase("false")) {
            //alarm not set
            Log.d("Qod#", "checkIfAlarmIsSet: First launch detected");
            loadDefaultSettings();
        }
    }

    private void loadDefaultSettings() {
        Log.d("Qod#", "loadDefaultSettings: ");
        Prefs.putPref("alarm_set", "true");

        Prefs.putPref("settings_notif_flag", "true");  // default value [true]
        // Defaults use 12-hour form with an upper-case "AM". Readers compare am/pm
        // case-insensitively, and getNotifTime pads these values to "09:00 am".
        Prefs.putPref("settings_notif_time_hh", "9");    // default value [9]
        Prefs.putPref("settings_notif_time_mm", "0");   // default value [0]
        Prefs.putPref("settings_notif_time_ap", "AM");   // default value [AM]

        new AlarmService().scheduleAlarm(this);  // the daily alarm that alarm_set says is on
    }


    private final void setToday() {
        try {
            //<!- set current day, date and time -->
            SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE", Locale.getDefault());
            String nowDay = sdf1.format(new Date());   //eg: Thursday
            ((AppCompatTextView) findViewById(R.id.text_now_day)).setText(nowDay);

            sdf1 = new SimpleDateFormat("dd MMM", Locale.getDefault());
            String todayDate = sdf1.format(new Date());   //eg: 25 Dec
            ((AppCompatTextView) findViewById(R.id.text_now_date)).setText(todayDate);

            // In an English locale this pattern gives "07:10PM". The toLowerCase below turns the
            // marker into "07:10pm".
            sdf1 = new SimpleDateFormat("hh:mma", Locale.getDefault());
            String nowTime = sdf1.format(new Date());   //eg: 07:10pm
            ((AppCompatTextView) findViewById(R.id.text_now_time)).setText(nowTime.toLowerCase());
        } catch (Exception e) {
            Log.d("Qod#", "exception in setToday");
            e.printStackTrace();
        }
    }

    /**
     * Shows the settings fragment view
     */
    public final void showSettings() {
        Log.d("Qod#", "showSettings: ");
        // Settings go into the same home_fragment container that holds HomeFragment, under the tag
        // "settings".
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.home_fragment, new SettingsFragment(), "settings");
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //initialize context holder
        ContextHolder.getInstance().setContext(getApplicationContext());

        //hide status bar
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // SYSTEM_UI_FLAG_FULLSCREEN does not exist before API 16, so older devices use the
            // window flag instead.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        setContentView(R.layout.layout_main);  //activity main layout

        if (findViewById(R.id.home_fragment) != null) {  // home fragment container in main view

            // After recreation the existing fragment is restored, and adding another would put a
            // second HomeFragment in the container. This return also skips the first-launch check
            // below.
            if (savedInstanceState != null) {  // if returning from activity destroyed state, do not recreate fragment
                return;
            }

            // load home fragment in it
            HomeFragment homeFragment = new HomeFragment();
            homeFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.home_fragment, homeFragment)
                    .commit();
        }

        checkIfAlarmIsSet();   // on first launch, load the default settings
    }

    @Override
    protected void onResume() {
        super.onResume();

        //hide status bar
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // This repeats on every resume because the system clears the fullscreen UI flag once
            // the status bar is revealed or the screen is left. setToday also runs here, so the
            // shown day and time are current each time the screen returns, not only at creation.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        //set current date
        setToday();
    }
}
