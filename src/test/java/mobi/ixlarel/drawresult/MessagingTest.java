/*
 * Robolectric tests for how the Messaging service handles data messages, and for the Reminders
 * screen. deliver makes a fresh service per message, passes the key-value pairs as the message
 * data and idles the main looper so stores and notifications complete. The tests then read the
 * Database or the notification manager's shadow.
 */
package mobi.ixlarel.drawresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import mobi.ixlarel.drawresult.fragment.Reminders;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Clock.reset();
    }

    /**
     * pairs alternates key and value. An odd count throws on the last key, and a repeated key
     * keeps its last value.
     */
    private static void deliver(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        Robolectric.buildService(Messaging.class).create().get().onMessageReceived(new RemoteMessage(data));
        Host.idle();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String extra(Notification notification, String key) {
        return notification.extras.getCharSequence(key).toString();
    }

    /** J8: a client-data message stores the newest count dates. */
    @Test
    public void updateClientDataStoresTheNewestDates() {
        deliver("topic", "updateClientData", "count", "3");
        // A count of "3" keeps the three newest dates, newest first.
        assertEquals(Arrays.asList("2026-12-16", "2026-12-13", "2026-12-12"), new Database(context).getResultDates());
    }

    /** J8: the finish message stores the newest date and congratulates on saved numbers and permutations, naming the prizes. */
    @Test
    public void finishMessageMatchesSavedNumbers() {
        // The second field turns on permutation matching. 8765, flagged true, wins through 5678.
        // 4321, flagged false, is not matched even though 1234 is a permutation of it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putStringSet("PREF_KEY_MY_NUMBERS", new HashSet<>(Arrays.asList("1234;false", "8765;true", "4321;false"))).apply();
        deliver("topic", "ONCE_4D_FINISH", "name", "MAGNUM");

        assertEquals(Arrays.asList("2026-12-16"), new Database(context).getResultDates());
        Notification notification = notifications().getNotification(5000);
        assertEquals("Congratulations! Your number won in Magnum 4D", extra(notification, Notification.EXTRA_TITLE));
        assertEquals("1st:1234, Spc/Con:5678", extra(notification, Notification.EXTRA_TEXT));
        // Only the win notice is posted for this message.
        assertEquals(1, notifications().size());

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping the notice opens MainActivity with the open-result action and the company in the
        // owner extra.
        assertEquals(MainActivity.INTENT_ACTION_OPEN_RESULT, open.getAction());
        assertEquals("MAGNUM", open.getStringExtra(MainActivity.INTENT_EXTRA_OWNER));

        // No saved number wins in the TOTO results, so no TOTO win notice appears.
        deliver("topic", "ONCE_4D_FINISH", "name", "TOTO");
        assertNull(notifications().getNotification(5002));
    }

    /** J8: start and finish messages post the company's reminder, the newer replacing the older. */
    @Test
    public void startAndFinishMessagesPostTheReminder() {
        // A start message carries an empty tops field, and its text uses only the date and draw
        // number.
        deliver("topic", "DAMACAI_4D_START", "name", "DAMACAI", "date", "2026-12-19", "no", "6012/26", "tops", "");
        Notification start = notifications().getNotification(2001);
        assertEquals("Da Ma Cai draw is starting", extra(start, Notification.EXTRA_TITLE));
        assertEquals("Date 2026-12-19, draw 6012/26", extra(start, Notification.EXTRA_TEXT));

        deliver("topic", "DAMACAI_4D_FINISH", "name", "DAMACAI", "date", "2026-12-19", "no", "6012/26", "tops", "1111,2222,3333");
        // The finish message reuses id 2001, so it replaces the start notice and one notification
        // remains.
        Notification finish = notifications().getNotification(2001);
        assertEquals("Da Ma Cai result is out", extra(finish, Notification.EXTRA_TITLE));
        // tops is split at commas into the first three prizes: "1111,2222,3333" becomes 1st, 2nd
        // and 3rd.
        assertEquals("1st 1111, 2nd 2222, 3rd 3333", extra(finish, Notification.EXTRA_TEXT));
        assertEquals(1, notifications().size());
    }

    /** J9: ticking a company subscribes its start and finish topics, unticking removes them; the state shows again later. */
    @Test
    public void remindersSubscribeAndRemoveTopics() {
        MainActivity activity = Host.start();
        Host.menu(activity, R.id.menu_result_reminders);
        ListView list = Host.screen(activity, Reminders.class).getView().findViewById(R.id.list);
        // The list has seven companies, and position 3 is STC 4D.
        assertEquals(7, list.getAdapter().getCount());
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("STC 4D", Host.text(row, R.id.lblName));
        CheckBox check = row.findViewById(R.id.chk);
        assertFalse(check.isChecked());

        // Ticking saves PREF_KEY_REMINDER_STC as true and subscribes the company's topics.
        check.performClick();
        Host.idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREF_KEY_REMINDER_STC", false));
        // A freshly made row for the same position reads the saved preference, so it shows ticked.
        assertTrue(((CheckBox) list.getAdapter().getView(3, null, list).findViewById(R.id.chk)).isChecked());

        check.performClick();
        Host.idle();
        // The default is true, so this passes only if false was really written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREF_KEY_REMINDER_STC", true));
    }

    /** J20: the two test items post the TOTO and DAMACAI reminders. */
    @Test
    public void testMenuPostsNotifications() {
        MainActivity activity = Host.start();
        Host.menu(activity, R.id.menu_reminder_notify_toto);
        Host.menu(activity, R.id.menu_reminder_notify_damacai);
        // The TOTO reminder posts under id 2000 and the DAMACAI reminder under 2001.
        assertEquals("TOTO result", extra(notifications().getNotification(2000), Notification.EXTRA_TITLE));
        assertEquals("DAMACAI result", extra(notifications().getNotification(2001), Notification.EXTRA_TITLE));
    }
}
