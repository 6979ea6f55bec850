/*
 * Tests of the simpler drawer screens. My Numbers keeps entries as "number;flag" strings in a
 * preference set. Search Number looks a number up across the stored 4D draws. Donation and About
 * set the action bar title, and Back restores the previous one.
 */
package mobi.ixlarel.drawresult.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import mobi.ixlarel.drawresult.Clock;
import mobi.ixlarel.drawresult.Host;
import mobi.ixlarel.drawresult.MainActivity;
import mobi.ixlarel.drawresult.R;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @After
    public void tearDown() {
        Clock.reset();
    }

    /** J10: add only at four characters, a saved number is refused, delete, and the list survives a restart. */
    @Test
    public void myNumbersAddRefuseDeleteAndKeep() {
        MainActivity activity = Host.start();
        Host.menu(activity, R.id.menu_my_numbers);
        View view = Host.screen(activity, MyNumbers.class).getView();
        EditText number = view.findViewById(R.id.txtNumber);
        View add = view.findViewById(R.id.btnAdd);
        ListView list = view.findViewById(R.id.myNumberList);
        // The Add button is enabled only once the field holds four characters; "123" keeps it
        // disabled.
        assertFalse(add.isEnabled());
        number.setText("123");
        assertFalse(add.isEnabled());
        number.setText("1234");
        assertTrue(add.isEnabled());
        add.performClick();
        number.setText("5678");
        // Checking the combination box before adding stores 5678 with a true flag.
        view.findViewById(R.id.chkCombination).performClick();
        add.performClick();
        // A successful add clears the field.
        assertEquals("", number.getText().toString());
        number.setText("1234");
        add.performClick();
        // Re-adding 1234 is refused with a toast, and the list stays at two entries.
        assertEquals(activity.getString(R.string.my_numbers_duplicated), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());

        View first = list.getAdapter().getView(0, null, list);
        assertEquals("1234", Host.text(first, R.id.lblNumber));
        first.findViewById(R.id.imgDelete).performClick();
        // Deleting the first row leaves only "5678;true" in the preference set.
        assertEquals(Collections.singleton("5678;true"),
                PreferenceManager.getDefaultSharedPreferences(activity).getStringSet(MyNumbers.PREF_KEY_MY_NUMBERS, null));

        // A new activity reads the set back from preferences.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.menu(restarted, R.id.menu_my_numbers);
        ListView kept = Host.screen(restarted, MyNumbers.class).getView().findViewById(R.id.myNumberList);
        assertEquals(1, kept.getAdapter().getCount());
        // A number saved with the true flag shows the combination icon.
        assertEquals(View.VISIBLE, kept.getAdapter().getView(0, null, kept).findViewById(R.id.imgCombination).getVisibility());
    }

    /** J11: the drawer item opens the search, which lists date, company and prize (3-15 Special) of each stored 4D match. */
    @Test
    public void searchNumberListsEveryMatch() {
        MainActivity activity = Host.start();
        Host.menu(activity, R.id.menu_search_number);
        SearchNumber search = Host.screen(activity, SearchNumber.class);
        assertEquals("Search Number", activity.getSupportActionBar().getTitle());
        View view = search.getView();
        ListView list = view.findViewById(R.id.list);
        ((EditText) view.findViewById(R.id.txtNumber)).setText("5678");
        view.findViewById(R.id.btnSearch).performClick();
        // 5678 matches exactly one stored draw.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2026-12-16", Host.text(row, R.id.lblDate));
        assertEquals("Magnum 4D", Host.text(row, R.id.lblCompany));
        assertEquals("Special", Host.text(row, R.id.lblPrize));
        // position 11: a special too, as the results page groups it
        ((EditText) view.findViewById(R.id.txtNumber)).setText("4067");
        view.findViewById(R.id.btnSearch).performClick();
        assertEquals("Special", Host.text(list.getAdapter().getView(0, null, list), R.id.lblPrize));

        ((EditText) view.findViewById(R.id.txtNumber)).setText("9999");
        view.findViewById(R.id.btnSearch).performClick();
        // A number with no match empties the list.
        assertEquals(0, list.getAdapter().getCount());
    }

    /** J18: Donation and About show with their titles; leaving brings the caller's title back. */
    @Test
    public void donationAndAboutShowTheirTitles() {
        MainActivity activity = Host.start();
        // Remember the home title to compare after Back.
        CharSequence home = activity.getSupportActionBar().getTitle();
        Host.menu(activity, R.id.menu_donation);
        assertNotNull(Host.screen(activity, Donation.class));
        assertEquals("Donation", activity.getSupportActionBar().getTitle());
        activity.onBackPressed();
        Host.idle();
        assertEquals(home, activity.getSupportActionBar().getTitle());
        Host.menu(activity, R.id.menu_about);
        assertEquals("About", activity.getSupportActionBar().getTitle());
        // About's root view is a text view holding the about text.
        assertEquals(activity.getString(R.string.about_text), ((TextView) Host.screen(activity, About.class).getView()).getText().toString());
    }
}
