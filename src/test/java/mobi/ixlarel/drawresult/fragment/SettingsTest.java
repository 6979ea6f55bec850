/*
 * Robolectric test that opens Settings from the menu and checks that it offers the results-display
 * and screen-always-on preferences. It then writes both preferences directly and opens the results
 * screen to check that the screen applies them. tearDown resets the static Clock after each test.
 */
package mobi.ixlarel.drawresult.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import mobi.ixlarel.drawresult.Clock;
import mobi.ixlarel.drawresult.Host;
import mobi.ixlarel.drawresult.MainActivity;
import mobi.ixlarel.drawresult.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @After
    public void tearDown() {
        Clock.reset();
    }

    /** J15: Settings shows the display choices; the results page shows the chosen companies and keeps the screen on. */
    @Test
    public void resultsPageFollowsTheSettings() {
        MainActivity activity = Host.start();
        Host.menu(activity, R.id.menu_setting);
        Preference settings = Host.screen(activity, Preference.class);
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        assertNotNull(settings.findPreference(activity.getString(R.string.pref_key_results_display)));
        assertNotNull(settings.findPreference(activity.getString(R.string.pref_key_results_screen_always_on)));

        // This bypasses the settings UI and writes the keys straight to the default shared
        // preferences. apply() updates the in-memory values at once, so the results screen opened
        // next reads them even though the disk write may still be pending.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putStringSet(activity.getString(R.string.pref_key_results_display), new HashSet<>(Arrays.asList("2", "5")))
                .putBoolean(activity.getString(R.string.pref_key_results_screen_always_on), true).apply();
        // The results screen is built after the preferences change, so the set {"2", "5"} should
        // give exactly two pages and two tabs.
        Host.menu(activity, R.id.menu_4d_results);
        Main main = Host.screen(activity, Main.class);
        assertEquals(2, main._pages.size());
        assertEquals(2, main._tabLayout.getTabCount());
        // The companies are compared as sets because the test does not fix which tab comes first;
        // "2" and "5" are expected to give TOTO and SABAH88.
        assertEquals(new HashSet<>(Arrays.asList("TOTO", "SABAH88")), new HashSet<>(Arrays.asList(main._pages.get(0)._company, main._pages.get(1)._company)));
        assertTrue(main.getView().getKeepScreenOn());
    }
}
