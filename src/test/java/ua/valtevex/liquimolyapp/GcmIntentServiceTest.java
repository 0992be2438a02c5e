/*
 * Runs push handling end to end under Robolectric. push() sends a GCM receive broadcast and lets
 * the main looper deliver it, so the manifest's receiver starts GcmIntentService. It then runs
 * that service's intent by hand, because Robolectric only records started services.
 * notifications() reads what the service posted to the NotificationManager. The tests cover a
 * product push's text, where tapping it leads and its own pending intent per push, and pushes with
 * no id, a non-numeric id, or the send-error type.
 */
package ua.valtevex.liquimolyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;


import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import ua.valtevex.activity.MenuActivity;

/** Push notices. */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The push service's broadcast, through the manifest's receiver; returns the service's intent. */
    private Intent push(Intent message) {
        // GCM delivers pushes with this action and the app's package as category, and the
        // broadcast copies both so it reaches the same receiver.
        message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        app.sendOrderedBroadcast(message, null);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        // handleIntent runs the service's work on the test thread, so the checks after push() see
        // its notifications and its released wake lock.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        return started;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void aProductPushOpensTheMenuWithItsId() {
        Intent started = push(new Intent().putExtra("msg", "{\"id\":\"12\",\"text\":\"Новинка\"}"));

        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The latest wake lock is the one taken when the service was started, and not held means
        // the service released it once done.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        Notification notification = notifications().get(0);
        assertEquals("Новинка", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MenuActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("12", open.getStringExtra("ID"));

        // A later push has its own pending intent: the first notice still opens its product.
        push(new Intent().putExtra("msg", "{\"id\":\"13\",\"text\":\"Ещё\"}"));
        // Reading the first notification's own PendingIntent again catches a second push
        // overwriting the first one's extras.
        assertEquals("12", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("ID"));
        assertEquals("13", shadowOf(notifications().get(1).contentIntent).getSavedIntent().getStringExtra("ID"));
    }

    @Test
    public void otherMessagesByKind() {
        push(new Intent().putExtra("msg", "{\"text\":\"Всем\"}"));
        assertEquals(1, notifications().size());
        assertNull(shadowOf(notifications().get(0).contentIntent).getSavedIntent().getStringExtra("ID"));

        push(new Intent().putExtra("msg", "{\"id\":\"abc\",\"text\":\"Нет\"}"));
        assertEquals(1, notifications().size());

        push(new Intent().putExtra("message_type", "send_error").putExtra("error", "x"));
        assertEquals(2, notifications().size());
        assertTrue(notifications().get(1).extras.getCharSequence(Notification.EXTRA_TEXT)
                .toString().startsWith("Send error"));
    }
}
