package mobi.ixlarel.drawresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import mobi.ixlarel.drawresult.fragment.Main;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void tearDown() {
        Clock.reset();
    }

    /** J1: the first start on an empty db fills it from the store and opens the results page. */
    @Test
    public void firstStartFillsTheDbAndOpensMagnum() {
        Clock.at(Calendar.THURSDAY, 10);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Database db = new Database(activity);
        assertEquals(10, db.getResultDates().size());
        assertEquals("2026-12-16", db.getResultDates().get(0));
        assertNotNull(FirebaseJobDispatcher.scheduled("UpdateResults"));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        Main main = (Main) activity.getSupportFragmentManager().findFragmentByTag("Main");
        assertNotNull(main);
        View page = main.getView();
        assertEquals("Magnum 4D", ((TextView) page.findViewById(R.id.lblCompany)).getText().toString());
        for (String company : new String[]{"ONCE", "MAGNUM", "DAMACAI", "TOTO"})
            assertTrue(company, PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("PREF_KEY_REMINDER_" + company, false));
    }
}
