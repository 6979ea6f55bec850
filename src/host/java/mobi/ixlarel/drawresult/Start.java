/*
 * Launches MainActivity under Robolectric from a plain main method, prints the labels and grid
 * cells of the results page that shows the Magnum company name, and saves a PNG of the whole
 * window. main runs the nested Run class through JUnitCore, so Robolectric's runner supplies the
 * Android environment. Failures go to stderr and set the exit code. Finding the page, printing it
 * and drawing the screenshot all need the main looper to be idled first, so that fragments have
 * their views.
 */
package mobi.ixlarel.drawresult;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;

import mobi.ixlarel.drawresult.fragment.Main;
import mobi.ixlarel.drawresult.fragment.Page;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, not a test: opens the app on the Robolectric host as a user does (App from
 * the manifest, MainActivity on an empty db with the store stand-in), prints what the results page
 * shows and writes a screenshot of the window to target/start.png.
 * Run: mvn -q test-compile exec:exec@start
 */
public class Start {
    public static void main(String[] args) {
        // This is set before JUnitCore starts the runner, because the runner reads it when it sets
        // up the environment. Native graphics lets the decor view draw into a real Bitmap.
        System.setProperty("robolectric.graphicsMode", "NATIVE");
        Result result = new JUnitCore().run(Run.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // The exit status is 0 only when the single test in Run passed, and 1 otherwise.
        // System.exit also ends the JVM with any threads the app left running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h740dp-xhdpi")
    public static class Run {
        @Test
        public void open() throws Exception {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // One second of the main looper's clock lets posted work, such as store answers and
            // fragment transactions, run before any view is read.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

            // If no Page shows the Magnum name, page stays null and the first text() call throws.
            // If several pages match, the last one wins.
            View page = null;
            // Pages live in the child fragment manager of the fragment tagged "Main". A Page whose
            // view isn't created yet has a null view, which makes text() throw.
            for (Fragment fragment : ((Main) activity.getSupportFragmentManager().findFragmentByTag("Main")).getChildFragmentManager().getFragments())
                if (fragment instanceof Page && text(fragment.getView(), R.id.lblCompany).equals(activity.getString(R.string.magnum_name)))
                    page = fragment.getView();
            System.out.println("Company: " + text(page, R.id.lblCompany));
            System.out.println("Date:    " + text(page, R.id.lblDate));
            System.out.println("Draw no: " + text(page, R.id.lblDrawNo));
            System.out.println("Prizes:  " + cells(page, R.id.gridPrize));
            System.out.println("Special: " + cells(page, R.id.gridSpecial));
            System.out.println("Consol.: " + cells(page, R.id.gridConsolation));

            View window = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, so setup and the idle must come
            // first. A zero width or height makes createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream throws if target
            // doesn't exist. For PNG, which is lossless, the quality argument of 100 has no
            // effect.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start.png");
        }

        /**
         * Assumes id names a TextView inside page. A missing view throws a NullPointerException.
         */
        private static String text(View page, int id) {
            return ((TextView) page.findViewById(id)).getText().toString();
        }

        /**
         * Reads the adapter's items rather than the rendered cells and leaves out null items.
         * getItem is called twice for each kept position.
         */
        private static List<Object> cells(View page, int id) {
            ListAdapter adapter = ((GridView) page.findViewById(id)).getAdapter();
            List<Object> cells = new ArrayList<>();
            for (int i = 0; i < adapter.getCount(); i++) if (adapter.getItem(i) != null) cells.add(adapter.getItem(i));
            return cells;
        }
    }
}
