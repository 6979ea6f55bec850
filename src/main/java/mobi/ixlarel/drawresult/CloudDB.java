/*
 * Copies a snapshot of the cloud results tree into the local SQLite store. The tree is read four
 * levels deep: date, then company, then draw number, then type. Each type node's children become
 * the ordered list of result numbers. Afterwards the current time is saved as the last update
 * time.
 */
package mobi.ixlarel.drawresult;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobi.ixlarel.drawresult.object.Draw;
import mobi.ixlarel.library.core.util.DateTime;

public class CloudDB {

    public static final String DbRef = "results";
    public static final String DbSpecialDrawDatesRef = "special_draw_dates";

    /**
     * Each type node becomes one Draw and is passed to Database.insertDraw, which replaces any
     * stored results with the same date, company and type. An empty snapshot inserts nothing but
     * still stamps the update time.
     */
    public static void extractData(Context context, DataSnapshot dataSnapshot) {
        Database db = new Database(context);
        for(DataSnapshot dateSnapshot : dataSnapshot.getChildren()){
            for(DataSnapshot companySnapshot : dateSnapshot.getChildren()){
                for(DataSnapshot drawNoSnapshot : companySnapshot.getChildren()){
                    for(DataSnapshot typeSnapshot : drawNoSnapshot.getChildren()){
                        // Draw-number keys store '-' where the displayed number has '/', so a key
                        // "5123-24" becomes "5123/24". The date key is parsed with the same
                        // yyyy-MM-dd format the local table uses.
                        Draw draw = new Draw(
                                DateTime.toDate(dateSnapshot.getKey(), Database.DATE_FORMAT),
                                companySnapshot.getKey(),
                                drawNoSnapshot.getKey().replace('-', '/'),
                                typeSnapshot.getKey());
                        List<String> results = new ArrayList<>();
                        for(DataSnapshot numSnapshot : typeSnapshot.getChildren()){
                            results.add(numSnapshot.getValue().toString());
                        }
                        draw.setResults(results);
                        db.insertDraw(draw);
                    }
                }
            }
        }

        // Stored as epoch milliseconds. apply() writes the value asynchronously, so a reader right
        // after this call sees the new value in memory before it reaches disk.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(Scheduler.PREF_KEY_LAST_UPDATED, new Date().getTime())
                .apply();
    }
}
