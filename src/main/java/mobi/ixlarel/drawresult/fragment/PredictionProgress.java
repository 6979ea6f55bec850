/*
 * Placeholder page shown while a draw is under way, plus the static check for that window:
 * Saturday, Sunday, Tuesday or Wednesday, from 19:00 up to but not including 21:00, in the
 * device's local time.
 */
package mobi.ixlarel.drawresult.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.Calendar;

import mobi.ixlarel.drawresult.R;

public class PredictionProgress extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.prediction_progress, container, false);
  }

  public static boolean predictionInProgress() {
    boolean  progress = false;
    Calendar calendar = Calendar.getInstance();
    int      today    = calendar.get(Calendar.DAY_OF_WEEK);

    if (today == Calendar.SUNDAY || today == Calendar.SATURDAY ||
        today == Calendar.TUESDAY || today == Calendar.WEDNESDAY) {
      int hour = calendar.get(Calendar.HOUR_OF_DAY);
      // HOUR_OF_DAY runs from 0 to 23, so hours 19 and 20 qualify and 21 does not.
      if (hour >= 19 &&
          hour <  21) {
        progress = true;
      }
    }

    return progress;
  }
}
