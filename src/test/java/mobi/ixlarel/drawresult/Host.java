package mobi.ixlarel.drawresult;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** Runs the app as its user and host do: start, drawer items, and reading what a screen shows. */
public final class Host {
    /** Runs the main thread for a second of the host's clock: store answers, frames, posted work. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Idles the main thread until the condition holds, for work that runs off it. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    public static MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Starts on a Thursday morning unless the test fixed the clock: outside the draw evenings the
     * results page doesn't keep listening to the store after the test.
     */
    public static MainActivity start(Intent intent) {
        if (!TimeZone.getDefault().getID().equals(Clock.FIXED)) Clock.at(Calendar.THURSDAY, 10);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static void menu(MainActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    public static <T extends Fragment> T screen(MainActivity activity, Class<T> type) {
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts of a grid's cells as its adapter shows them, blanks left out. */
    public static List<String> cells(View view, int id) {
        GridView grid = view.findViewById(id);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            String text = cell(view, id, i).getText().toString();
            if (!text.isEmpty()) cells.add(text);
        }
        return cells;
    }

    /** The cell view a grid's adapter makes for a position. */
    public static TextView cell(View view, int id, int position) {
        GridView grid = view.findViewById(id);
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.lblNumber);
    }
}
