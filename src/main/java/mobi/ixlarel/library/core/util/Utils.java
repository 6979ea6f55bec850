/*
 * Provides debug-only logging, which writes each entry to logcat and also adds it to the front of
 * a running log string kept in preferences. It also opens the app's store page, converts between
 * dp and px, and posts notifications. Logging reads the static AppContext, so that field has to be
 * set before the first log call in a debug build.
 */
package mobi.ixlarel.library.core.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import java.util.Date;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.component.BaseApp;

public class Utils
{
    public static final String PREF_KEY_UTILS_LOG = "PREF_KEY_UTILS_LOG";

    /**
     * The preferences store used by log; it must be non-null whenever BaseApp.isDebug is true.
     */
    public static Context AppContext;

    public static void log(Object caller)
    {
        log(caller.getClass().getSimpleName(), "@");
    }

    public static void log(Object caller, String msg)
    {
        log(caller.getClass().getSimpleName(), msg);
    }

    /**
     * Finds the caller's method name from the stack, where frame 0 is this method. Calling this
     * method directly gives frame 1. When "@" arrives through log(Object), frame 1 is that
     * overload, so idx becomes 2, which is the user's method. When a message arrives through
     * log(Object, String), frame 1 is named "log", so frame 2 is taken.
     */
    public static void log(String className, String msg)
    {
        if (!BaseApp.isDebug) return;

        int idx = 1;
        if (msg.equals("@"))
        {
            msg = "";
            idx++;
        }
        else
        {
            msg = ": " + msg;
        }

        String methodName = new Exception().getStackTrace()[idx].getMethodName();
        if (methodName.equals("log"))
        {
            methodName = new Exception().getStackTrace()[idx + 1].getMethodName();
        }
        String log = String.format("%s > %s %s", className, methodName, msg);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext);

        String logStored = prefs.getString(PREF_KEY_UTILS_LOG, "");

        SharedPreferences.Editor editor = prefs.edit();
        // Each entry is stored as a timestamp and then the entry on its own indented line, placed
        // before the earlier text, so the newest entry comes first.
        editor.putString(PREF_KEY_UTILS_LOG, String.format("%s: %s", DateTime.toString(new Date(), "MM/dd hh:mm:ss aa"), "\n\t\t" + log + "\n" + logStored));
        editor.apply();

        Log.d("applog", log);
    }

    public static void openPlayStorePage(Context context)
    {
        openPlayStorePage(context, context.getPackageName());
    }

    public static void openPlayStorePage(Context context, String packageName)
    {
        // If no app can handle the market: URI, the exception is swallowed and nothing happens.
        // FLAG_ACTIVITY_NEW_TASK allows starting the activity from a context that is not an
        // activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app store is installed to open the page.
        }
    }

    /**
     * Uses the system display density and truncates toward zero; at a density of 2.0, dpToPx(10)
     * gives 20, and pxToDp(3) gives 1.
     */
    public static int dpToPx(int dp)
    {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    public static int pxToDp(int px)
    {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (px / displayMetrics.density);
    }


    public static void showNotification(Context context, int notificationId, String title, String text)
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String CHANNEL_ID = "CHANNEL_ID";

        // Channels exist only from Android 8.0 on, and creating a channel with an existing ID does
        // not duplicate it. On older versions the channel ID is ignored, and the priority set
        // below applies instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            String name = "name";
            String description = "description";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            manager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setPriority(NotificationCompat.PRIORITY_MAX);

        // Reusing a notificationId replaces the earlier notification that has the same ID.
        manager.notify(notificationId, builder.build());
    }
}
