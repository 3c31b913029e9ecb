package com.weldano.dps.screens;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.AppCompatButton;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TimePicker;
import android.widget.Toast;

import com.weldano.dps.DpShotApplication;
import com.weldano.dps.R;
import com.weldano.dps.notification.AlarmService;
import com.weldano.dps.store.ColorScheme;
import com.weldano.dps.util.Prefs;
import com.weldano.dps.util.VersionComparator;

import java.util.Calendar;

/**
 * Every control here reads or writes the "settings_notif_*" prefs. Hours are kept in 12-hour form,
 * with a separate "am"/"pm" value.
 */
public class SettingsFragment extends Fragment {

    /**
     * Time picker dialog for the notification time
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        /**
         * This is a static nested class, so the fragment manager can re-create it when the activity
         * is recreated; onTimeSet reaches the settings fragment's analytics and loadCurrentSettings
         * as its target fragment. The picker opens at the stored time converted back to 24-hour
         * form. The current time is used only for a part that fails to parse.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            //get stored pref value
            try {
                String hhAsStored = Prefs.getPref("settings_notif_time_hh", "9");
                hour = Integer.parseInt(hhAsStored);

                String ap = Prefs.getPref("settings_notif_time_ap", "am");
                if (!TextUtils.isEmpty(ap)) {
                    // Examples: "3" with "pm" opens at 15, and "12" with "pm" stays 12. Midnight
                    // is stored as "0" with "am", so no am value needs converting. The comparison
                    // ignores case, so the first-launch "AM" matches.
                    if (ap.equalsIgnoreCase("pm")) {
                        //stored hour is in 12 hour format; convert PM hours below 12 to 24 hour format

                        if (hour < 12) {
                            hour += 12;
                        }
                    }
                }
            } catch (Exception e) {
                //Error: Default specified if unable to parse
            }

            //get stored pref value
            try {
                // The minute parses independently, so a bad hour still keeps the stored minute.
                String mmAsStored = Prefs.getPref("settings_notif_time_mm", "0");
                minute = Integer.parseInt(mmAsStored);
            } catch (Exception e) {
                //Error: Default specified if unable to parse
            }

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            // 24 hour time picker
            Log.d("Qod#", "onTimeSet [" + hourOfDay + ":" + minute + "]");
            Prefs.putPref("settings_notif_flag", "true");    // Remember notifs are "on" now

            // This converts back to 12-hour storage. 13 to 23 become 1 to 11 "pm", 12 stays 12
            // "pm", and 0 to 11 are kept as they are with "am", so midnight is stored as "0".
            if (hourOfDay >= 12) {
                // PM notification
                Prefs.putPref("settings_notif_time_ap", "pm");

                if (hourOfDay > 12) {
                    // hourOfDay: 24 hour format to 12 hour format 'PM'
                    hourOfDay -= 12;
                }
            } else {
                // AM notification
                Prefs.putPref("settings_notif_time_ap", "am");
            }

            // save user configured time
            Prefs.putPref("settings_notif_time_hh", "" + hourOfDay);
            // Minutes are stored unpadded, e.g. "5". getNotifTime pads them for display.
            Prefs.putPref("settings_notif_time_mm", "" + minute);
            Log.d("Qod#", "time for display [" + hourOfDay + ":" + minute + " "
                    + Prefs.getPref("settings_notif_time_ap", "am") + "]");

            Bundle bundle = new Bundle();
            // The parts are joined with no separator, so 9:30 am is logged as "930am".
            bundle.putString("notif_time", Prefs.getPref("settings_notif_time_hh", "00")
                    + Prefs.getPref("settings_notif_time_mm", "00")
                    + Prefs.getPref("settings_notif_time_ap", "am"));
            ((SettingsFragment) getTargetFragment()).analytics.a("alarm_change", bundle);

            // scheduleAlarm is passed no time, so it is called only after the new time and flag
            // are stored.
            new AlarmService().scheduleAlarm(getActivity());
            dismiss();

            //after setting, update settings screen with current settings
            ((SettingsFragment) getTargetFragment()).loadCurrentSettings();  // update modified time to UI
        }
    }

    private View rootView;

    /**
     * Gets the notification time to display in UI
     */
    private String getNotifTime() {
        // Single-digit parts get a leading zero, e.g. hh "9", mm "0", "AM" gives "09:00 am". An
        // empty or null part is left unpadded. If anything throws, such as toLowerCase on a null
        // am/pm pref, the result is null.
        String result = null;
        try {
            String time_h = Prefs.getPref("settings_notif_time_hh", null);
            if (!TextUtils.isEmpty(time_h)) {
                if (time_h.length() < 2) {
                    time_h = "0" + time_h.trim();
                }
            }

            String time_m = Prefs.getPref("settings_notif_time_mm", null);
            if (!TextUtils.isEmpty(time_m)) {
                if (time_m.length() < 2) {
                    time_m = "0" + time_m;
                }
            }

            //after adjusting the length of each H/M part, construct the string and return
            result = time_h + ":" + time_m + " " + Prefs.getPref("settings_notif_time_ap", null).toLowerCase();
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return result;
    }

    private String getAppVersionName() {
        String result = null;
        try {
            result = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return result;
    }

    /**
     * This is false unless the "app_version" pref is non-empty and the comparator reports it newer
     * than the installed version name. Any exception also gives false. The installed name is null
     * if getAppVersionName failed.
     */
    private boolean isNewVersionAvailable() {
        boolean result = false;
        try {
            String appVersion = Prefs.getPref("app_version", null);
            if (!TextUtils.isEmpty(appVersion)) {
                // allow update-msg only if version here is "Older" than the one stored in store-db

                String currentAppVersion = getAppVersionName();
                // compare store-db vs current app version
                VersionComparator comparator = new VersionComparator();
                result = comparator.isNewer(appVersion, currentAppVersion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private com.google.firebase.a.a analytics;

    private void initAnalytics() {
        Log.d("Qod#", "initFirebase: ");
        analytics = com.google.firebase.a.a.a(getContext());
    }

    private void openTimePicker() {
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        timePickerFragment.setTargetFragment(this, 0);
        //show the dialog
        timePickerFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
    }

    /**
     * This tries the store app through the market: scheme first, then falls back to the https
     * page. A failure on the fallback is dropped silently.
     */
    private void openPlayStore() {
        try {
            // play store app take care of the rest
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getActivity().getPackageName())));
        } catch (ActivityNotFoundException ex1) {
            // ka-chingg, no google play installed, so, go to browser
            try {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
            } catch (Exception ex2) {
            }
        }
    }

    /**
     * Applies theme to UI
     */
    private void applyTheme(View view) {
        try {
            ColorScheme theme = DpShotApplication.getInstance().getStore();

            //set settings panel color
            view.findViewById(R.id.settings_panel).setBackgroundColor(theme.backgroundColor);

            //set rate-us text btn color
            ((AppCompatButton) view.findViewById(R.id.rateus_button)).setTextColor(theme.foregroundColor);

            //set back text btn color
            ((AppCompatButton) view.findViewById(R.id.back_button)).setTextColor(theme.foregroundColor);
        } catch (Exception e) {
            Log.d("Qod#", "applyTheme: " + e);
            e.printStackTrace();
        }
    }

    /**
     * There are three independent blocks. A failure in the switch block returns early and skips
     * the time and version display. Failures in the other two are dropped silently.
     */
    private final void loadCurrentSettings() {
        try {
            //<!-- display current settings -->
            if (Prefs.getPref("settings_notif_flag",
                    "true").equalsIgnoreCase("true")) {
                // display "ON"
                Log.d("Qod#", "loadCurrentSettings: flag: true");
                ((Switch) rootView.findViewById(R.id.notif_flag)).setChecked(true);
            } else {
                //display "OFF"
                Log.d("Qod#", "loadCurrentSettings: flag: false");
                ((Switch) rootView.findViewById(R.id.notif_flag)).setChecked(false);
            }
        } catch (Exception exp) {
            Log.d("Qod#", "loadCurrentSettings: e: " + exp);
            exp.printStackTrace();
            return;
        }

        try {
            //display last selected time
            SpannableString content = new SpannableString(getNotifTime().toUpperCase());
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

            AppCompatTextView textView = (AppCompatTextView) rootView.findViewById(R.id.text_notif_time);
            textView.setText(content);
        } catch (Exception exp) {
        }


        try {
            //<!-- - - - - DISPLAY APP VERSION MESSAGE - - - - - -->
            boolean newVersionAvailable = isNewVersionAvailable();
            Log.d("Qod#", "loadCurrentSettings: new version available: " + newVersionAvailable);
            //in current older version, show update msg in settings screen
            AppCompatTextView versionUpgradeTextView = (AppCompatTextView) rootView.findViewById(R.id.text_version_upgrade);
            AppCompatTextView versionTextView = (AppCompatTextView) rootView.findViewById(R.id.text_current_version);

            // Both branches pass two arguments to current_version_message: the label and the
            // installed version name.
            if (newVersionAvailable == false) {   // current app is the newest version
                versionTextView.setText(String.format(getActivity().getString(R.string.current_version_message), "Newest", getAppVersionName()));
                // hide update message
                versionUpgradeTextView.setVisibility(View.GONE);
            } else {
                versionTextView.setText(String.format(getActivity().getString(R.string.current_version_message), "Older", getAppVersionName()));

                //display update needed message, with action link
                versionUpgradeTextView.setVisibility(View.VISIBLE);
                SpannableString content = new SpannableString(String.format(getActivity().getString(R.string.new_version_available), Prefs.getPref("app_version", "")));
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                versionUpgradeTextView.setText(content);

                versionUpgradeTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openPlayStore();
                    }
                });
            }
        } catch (Exception exp) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before loadCurrentSettings, which reads the field. analytics
        // is initialised afterwards, and it is only used from taps and onTimeSet.
        rootView = inflater.inflate(R.layout.layout_settings_fragment, container, false);

        //apply screen theme
        applyTheme(rootView);

        loadCurrentSettings();  // load current settings into UI

        // init firebase analytics here
        // Obtain the FirebaseAnalytics instance.
        initAnalytics();

        rootView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        //<!-- Rate us button clicked - goto play store (if installed) or browser to rate app review -->
        rootView.findViewById(R.id.rateus_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayStore();
            }
        });

        //<!-- END - - - - - - - - - -->

        //set button for notifications on/off settings
        rootView.findViewById(R.id.notif_flag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked view is the switch itself, and findViewById on a view returns that
                // view when the id matches. isChecked already reflects the new state when the
                // click arrives.
                Switch notifFlag = (Switch) view.findViewById(R.id.notif_flag);

                Log.d("Qod#", "onClick: " + notifFlag.isSelected());
                if (notifFlag.isChecked()) {
                    Prefs.putPref("settings_notif_flag", "true");
                    // set alarm
                    new AlarmService().scheduleAlarm(getActivity());
                } else {
                    Prefs.putPref("settings_notif_flag", "false");
                    // cancel alarm
                    new AlarmService().cancelAlarm(getActivity());
                }

                // This re-reads the prefs so the switch shows the stored flag.
                loadCurrentSettings();
            }
        });

        rootView.findViewById(R.id.text_notif_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //open time picker
                openTimePicker();
            }
        });

        rootView.findViewById(R.id.contact_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String recipient = getActivity().getString(R.string.support_email_id);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setData(Uri.parse("mailto:"));
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
                i.putExtra(Intent.EXTRA_SUBJECT, "Feedback - " + getActivity().getString(R.string.app_name) + " " + getAppVersionName());
                i.putExtra(Intent.EXTRA_TEXT, "Please share your comments. THANK YOU.\n----\n\n");
                try {
                    // An ActivityNotFoundException ends in a short toast instead of escaping the
                    // click handler.
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }
}
