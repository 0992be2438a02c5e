package ua.valtevex.liquimolyapp;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import org.jsoup.helper.StringUtil;

import ua.valtevex.activity.MenuActivity;

/**
 * Turns incoming GCM messages into notifications that open MenuActivity.
 */
public class GcmIntentService extends IntentService {
    public static int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;

    public static final String TAG = "GCM Demo";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // isEmpty also unparcels the Bundle; messages with no extras make no notification.
        if (extras != null && !extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                PushData mItem = new PushData();
                Log.i(TAG, "Received: " + extras.toString());

                try {
                    // The "msg" extra must be JSON for PushData; on a parse failure the method
                    // releases the wake lock and returns.
                    mItem = new Gson().fromJson(extras.getString("msg"), PushData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    GcmBroadcastReceiver.completeWakefulIntent(intent);
                    return;
                }

                // A numeric id opens MenuActivity with that ID; a non-numeric id is dropped; a
                // missing id gives a plain notification.
                if (mItem != null && mItem.id != null && StringUtil.isNumeric(mItem.id)) {
                    sendNotification(mItem.text, mItem.id);
                } else if (mItem != null && mItem.id == null) {
                    sendNotification(mItem.text);
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String msg) {
        sendNotification(msg, null);
    }

    /**
     * Each call uses a new NOTIFICATION_ID, so earlier notifications are not replaced.
     */
    private void sendNotification(String msg, String id) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(NOTIFICATION_SERVICE);

        PendingIntent p;
        if (id == null) {
            // Each notification's own id is its request code, so a newer notification does not
            // rewrite the extras of an earlier pending intent.
            p = PendingIntent.getActivity(this, NOTIFICATION_ID,
                    new Intent(this, MenuActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent i = new Intent();
            i.setClass(this, MenuActivity.class);
            i.putExtra("ID", id);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            p = PendingIntent.getActivity(this, NOTIFICATION_ID,
                    i, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setContentText(msg);

        mBuilder.setContentIntent(p);
        mBuilder.setAutoCancel(true);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        NOTIFICATION_ID++;

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

        // Wakes the screen for 10 seconds only when it is off; both locks end on their own by
        // timeout.
        boolean isScreenOn = pm.isScreenOn();
        Log.e("screen on ","" + isScreenOn);

        if(!isScreenOn) {
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.ON_AFTER_RELEASE, "MyLock");
            wl.acquire(10000);
            PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"MyCpuLock");
            wl_cpu.acquire(10000);
        }
    }
}
