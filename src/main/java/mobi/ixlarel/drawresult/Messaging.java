/*
 * Receives Firebase Cloud Messaging data messages and turns them into local work. The "topic"
 * field of each message picks the action: refresh the local copy of recent results, check the
 * user's saved numbers against the newest result, or post a draw reminder. Both refresh paths read
 * the Realtime Database node at CloudDB.DbRef with a one-shot limitToLast query and pass the
 * snapshot to CloudDB.extractData before doing anything else. The subscription helpers record each
 * outcome in default shared preferences, and both notifying paths end in showNotification.
 */
package mobi.ixlarel.drawresult;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import mobi.ixlarel.drawresult.fragment.Main;
import mobi.ixlarel.drawresult.fragment.MyNumbers;
import mobi.ixlarel.drawresult.fragment.Reminders;
import mobi.ixlarel.drawresult.object.Permutations;

import static mobi.ixlarel.library.core.util.Utils.log;

public class Messaging extends FirebaseMessagingService {
    /**
     * Used both to create the channel and to build each notification; from Android O a
     * notification whose channel does not exist is not shown, so the two uses must match.
     */
    private static String CHANNEL_ID = "result_notification";
    /**
     * Topic value that asks for a bulk refresh; such a message must also carry a numeric "count".
     */
    public static final String TOPIC_UPDATE_CLIENT_DATA        = "updateClientData";

    /**
     * The preference key is the reminder prefix plus the topic text before its first underscore,
     * so "X_4D_START" stores under the prefix plus "X", and a topic with no underscore uses the
     * whole topic. The value is true only when the subscribe request succeeded.
     */
    public static void subscribe(final Context context, final String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean
                                (Reminders.PREF_KEY_REMINDER+topic.split("_")[0],
                                        task.isSuccessful()).apply();
                        log(this, "Subscribe topic:" + topic +
                                (task.isSuccessful() ? " done." : " failure."));
                    }
                });
    }

    /**
     * Writes the inverse of success under the same key as subscribe: a successful unsubscribe
     * marks the reminder off, and a failed one marks it on.
     */
    public static void remove(final Context context, final String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean
                                (Reminders.PREF_KEY_REMINDER+topic.split("_")[0],
                                        !task.isSuccessful()).apply();
                        log(this, "Remove topic:" + topic +
                                (task.isSuccessful() ? " done." : " failure."));
                    }
                });
    }

    /**
     * Checks the topic in this order: the exact update topic, then any topic starting with "ONCE",
     * then any topic containing "_4D_". Other topics are ignored, and a message without "topic"
     * throws at the toString call.
     */
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> data = remoteMessage.getData();

        String topic = data.get("topic").toString();

        if (topic.equals(TOPIC_UPDATE_CLIENT_DATA)){
            // A non-numeric "count" throws NumberFormatException here.
            updateClientData(Integer.valueOf(data.get("count").toString()));
        }
        else if (topic.startsWith("ONCE")) {
            update(data);
        }
        else if (topic.contains("_4D_")) {
            processNotification(data);
        }
    }

    /**
     * Fetches the last count children of the results node once and stores them through
     * CloudDB.extractData; a failed read is only logged.
     */
    private void updateClientData(final int count){
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        DatabaseReference ref = db.getReference(CloudDB.DbRef);

        Query query = ref.limitToLast(count);

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                CloudDB.extractData(getApplicationContext(), dataSnapshot);
                log(this, String.format("Total %d updated on client db", count));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError e) {
                log(this, "Error: " + e.getMessage());
            }
        });
    }

    /**
     * Refreshes the newest result entry, then looks for the user's numbers among the 4D prizes of
     * the company named in "name" and posts one notification listing every hit. "name" must match
     * a Main.Companies constant, or valueOf throws IllegalArgumentException.
     */
    private void update(final Map<String, String> data) {
        final String company = data.get("name").toString();
        // The 5000 offset keeps match notifications apart from the reminder ids (offset 2000) of
        // the same company, so neither replaces the other.
        final int notificationId = Main.Companies.valueOf(company).ordinal() + 5000;
        FirebaseDatabase db = FirebaseDatabase.getInstance();

        DatabaseReference ref = db.getReference(CloudDB.DbRef);

        Query query = ref.limitToLast(1);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            // A failed read is dropped with no log and no notification.
            @Override public void onCancelled(@NonNull DatabaseError e) {}

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                CloudDB.extractData(getApplicationContext(), dataSnapshot);
                log(this, "Data updated for " + data.get("topic"));
                // Each stored entry has the form "number;flag". A true flag puts every
                // Permutations result of the number into the list in place of the number itself,
                // and an entry without ';' throws at index 1.
                List<String> myNumbers = new ArrayList<>();
                for (String myNumber : PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getStringSet(MyNumbers.PREF_KEY_MY_NUMBERS, new HashSet<String>())){
                    String no = myNumber.split(";")[0];
                    if (Boolean.parseBoolean(myNumber.split(";")[1])){
                        myNumbers.addAll(new Permutations(no).getResults());
                    } else myNumbers.add(no);
                }
                List<String> matchedNumbers = new ArrayList<>();
                boolean needNotify = false;
                // Iterate draw
                for (DataSnapshot draw: dataSnapshot.getChildren()) {
                    // Iterate company
                    for (DataSnapshot result: draw.getChildren()) {
                        //Iterate round
                        for (DataSnapshot round: result.getChildren()) {
                            //Iterate game
                            for (DataSnapshot game: round.getChildren()) {
                                //Iterate numbers
                                for (DataSnapshot top: game.getChildren()) {
                                    // This runs before the company and game filter, so every leaf
                                    // in the snapshot, including other companies' leaves, needs a
                                    // non-null value.
                                    String myTop = top.getValue().toString();

                                    // Only prizes under the named company's "4d" game are
                                    // compared; all other branches are walked but skipped.
                                    if (result.getKey().equals(data.get("name").toString())
                                            && game.getKey().equals("4d")){
                                        if (myNumbers.contains(myTop)){
                                            needNotify = true;
                                            // Keys "0", "1" and "2" become 1st, 2nd and 3rd; any
                                            // other key is labelled Spc/Con, so 1234 at key "5"
                                            // appears as "Spc/Con:1234".
                                            matchedNumbers.add(
                                                    (top.getKey().equals("0") ? "1st:" :
                                                            top.getKey().equals("1") ? "2nd:" :
                                                                    top.getKey().equals("2") ? "3rd:" : "Spc/Con:")+myTop);
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
                if (needNotify){
                    // Hits are joined in walk order, for example "1st:1234, Spc/Con:5678". The
                    // company's display name comes from the string resource named "<company
                    // lowercased>_name".
                    String message = TextUtils.join(", ", matchedNumbers);
                    String title = String.format(getString(R.string.my_numbers_congrates),
                            getString(getResources().getIdentifier(company.toLowerCase()+"_name", "string", getPackageName())));
                    showNotification(getApplicationContext(), notificationId, title, message, company);
                }
            }
        });
    }

    /**
     * Builds a reminder only from the message fields, with no database read. The third
     * underscore-separated topic segment, lowercased, picks the title resource
     * "reminder_result_<segment>" and the body. For "start" the body shows the date and draw
     * number; any other value uses the first three comma-separated "tops", so "tops" then needs at
     * least three entries.
     */
    private void processNotification(final Map<String, String> data){
        String[] topicAttrs = data.get("topic").toString().split("_");
        String alarmId = topicAttrs[2].toLowerCase();
        String company = data.get("name").toString();
        String date = data.get("date").toString();
        String draw = data.get("no").toString();
        String[] tops = data.get("tops").toString().split(",");
        // A later reminder for the same company reuses this id and so replaces the earlier one.
        final int notificationId = Main.Companies.valueOf(company).ordinal() + 2000;

        String title = String.format(getString(getResources().getIdentifier("reminder_result_"+alarmId, "string", getPackageName())),
                getString(getResources().getIdentifier(company.toLowerCase()+"_name", "string", getPackageName())));
        String message = alarmId.equals("start") ?
                String.format(getString(R.string.reminder_notification_content_start), date, draw) :
                String.format(getString(R.string.reminder_notification_content_finish), tops[0], tops[1], tops[2]);
        showNotification(getApplicationContext(), notificationId, title, message, company);
    }

    /**
     * Posts an auto-cancelling notification with the default sound. Tapping it opens MainActivity
     * with the open-result action and the company as the owner extra. Posting again with the same
     * id replaces the shown notification.
     */
    public static void showNotification(final Context context,
                                 final int notificationId,
                                 final String title,
                                 final String message,
                                 final String company) {

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating a channel that already exists keeps the
        // user's settings, so repeating this on every call does not reset them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(
                    String.format("%s notification", context.getString(R.string.app_name)));
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        Intent notifyIntent = new Intent(context, MainActivity.class);
        notifyIntent.setAction(MainActivity.INTENT_ACTION_OPEN_RESULT);
        notifyIntent.putExtra(MainActivity.INTENT_EXTRA_OWNER, company);

        // The notification id is the request code, so each notification keeps its own
        // PendingIntent and its tap carries its own company.
        PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(context, notificationId, notifyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // setPriority and setSound take effect only below Android O; from O on, the channel's
        // IMPORTANCE_HIGH governs instead.
        mNotificationManager.notify(notificationId, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(notifyPendingIntent)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .build());
    }
}
