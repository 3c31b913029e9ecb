/*
 * Runs when the daily alarm fires: it loads today's quote through QuoteRepository and, on success,
 * posts a notification with the quote text that opens MainActivity when tapped. Whatever the
 * outcome, it schedules the next alarm and releases the wake lock that has been held since
 * AlarmReceiver started it. IntentService runs onHandleIntent on a worker thread, but on the
 * server path the callback can arrive after that method has returned, and so after the
 * rescheduling and the release.
 */
package com.weldano.dps.notification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.weldano.dps.R;
import com.weldano.dps.data.source.QuoteRepository;
import com.weldano.dps.result.DatedQuote;
import com.weldano.dps.screens.MainActivity;
import com.weldano.dps.util.ContextHolder;
import com.weldano.dps.util.ResultCallback;
import com.weldano.dps.util.TodayFormatter;

import java.util.Date;

/**
 * This is a sliced service handler designed to run for a short period of time and finish up off its duties
 */
public class QodNotificationService extends IntentService {

    public static final String logTag = QodNotificationService.class.getSimpleName();
    private NotificationManager notificationManager;

    public QodNotificationService() {
        // The name labels the IntentService worker thread.
        super("QodNotificationService");
    }

    private void showNotification(final String msg) {

        Log.d(logTag, "showNotification: [" + msg + "]");
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the notification opens MainActivity.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);
        // Because the id is fixed, each new quote notification replaces the one still showing.
        final int _NOTIFICATION_ITEM_ID = 1001;

        // The literal is kept only if the colour resource lookup throws; on M and later
        // ContextCompat reads the resource, and older versions use Resources.getColor.
        int primaryColor = 16744272;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                primaryColor = ContextCompat.getColor(this, R.color.color_text_setting_values);
            } catch (Exception e) {
                // do nothing
            }
        } else {
            try {
                primaryColor = getResources().getColor(R.color.color_text_setting_values);
            } catch (Exception e) {
                //do nothing
            }
        }

        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setColor(primaryColor)
                .setContentTitle("Quote of the Day!")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        notificationManager.notify(_NOTIFICATION_ITEM_ID, mBuilder.build());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final Context applicationContext = getApplicationContext();
        // The application context is stored before the repository is used, so later code that
        // reads ContextHolder has one.
        ContextHolder.getInstance().setContext(applicationContext);

        Log.d(logTag, "onHandleIntent: " + new Date());
        try {
            // extract the notification text to send
            final QuoteRepository repository = new QuoteRepository();
            final ResultCallback callback = new ResultCallback() {
                @Override
                public final void onResult(final Status status, final DatedQuote response) {
                    // SUCCESS with a null quote, which the repository sends when the file has no
                    // entry for today, ends without a notification.
                    if (status == Status.SUCCESS) {
                        if (response == null) {
                            Log.d(logTag, "onRspReceived: null response");
                            return;
                        }
                        final String quoteContent = response.quote.content;
                        showNotification(quoteContent);
                        return;
                    }
                    // FAIL means the download failed or the server data was empty or expired; no
                    // notification is shown.
                    final TodayFormatter todayFormatter = new TodayFormatter();
                    final String todayString = todayFormatter.formatToday();
                    Log.d(logTag, "onRspReceived: \n**** PANIC *****\nNo quotes found for [" + todayString + "]\n**************");
                }
            };
            // On the server path loadQuote returns at once, yet the finally block below still
            // runs, rescheduling the alarm and releasing the wake lock.
            repository.loadQuote(callback);
        } catch (final Exception t) {
            t.printStackTrace();
        } finally {
            //reschedule for next day
            new AlarmService().scheduleAlarm(this);
            //Release the wake lock provided by the WakefulBroadcastReceiver.
            AlarmReceiver.completeWakefulIntent(intent);
        }

    }
}
