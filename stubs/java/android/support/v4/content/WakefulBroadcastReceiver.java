// Stand-in for the support library's WakefulBroadcastReceiver: holds a partial wake lock while the started service works.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
    private static final String EXTRA_ID = "android.support.content.wakelockid";
    private static final Map<Integer, PowerManager.WakeLock> LOCKS = new HashMap<>();
    private static int nextId = 1;

    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (LOCKS) {
            int id = nextId++;
            if (nextId <= 0) {
                nextId = 1;
            }
            intent.putExtra(EXTRA_ID, id);
            ComponentName name = context.startService(intent);
            if (name == null) {
                return null;
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "wake:" + name.flattenToShortString());
            lock.setReferenceCounted(false);
            lock.acquire(60 * 1000);
            LOCKS.put(id, lock);
            return name;
        }
    }

    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_ID, 0);
        if (id == 0) {
            return false;
        }
        synchronized (LOCKS) {
            PowerManager.WakeLock lock = LOCKS.remove(id);
            // Here an id with no lock still held gives false, whereas the support library logs a
            // warning and returns true, since its result only says whether the intent carried an
            // id.
            if (lock == null) {
                return false;
            }
            lock.release();
            return true;
        }
    }
}
