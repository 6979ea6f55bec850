/*
 * Shows the shared log text kept in default preferences and refreshes it once a second while the
 * view exists. onViewCreated starts a self-rescheduling runnable on a Handler, and onDestroyView
 * removes it. The clear button empties the stored log, and the label catches up on the next tick.
 */
package mobi.ixlarel.library.core.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.util.Utils;

public class Logger extends BaseFragment {

    Handler _handler;
    Runnable _runnable;

    TextView _lblLog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Called after super.onCreate has saved the caller's title, so leaving restores it.
        setTitle("Logger");

        // A Handler with no looper argument binds to the creating thread, here the main thread, so
        // text updates run on the UI thread.
        _handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_logger, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        _lblLog = view.findViewById(R.id.lblLog);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Utils.AppContext);

        view.findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                prefs.edit().putString(Utils.PREF_KEY_UTILS_LOG, "").apply();
            }
        });

        // Refresh the log text every second
        _runnable = new Runnable() {

            @Override
            public void run() {

                _lblLog.setText(prefs.getString(Utils.PREF_KEY_UTILS_LOG, ""));

                _handler.postDelayed(this, 1000);
            }
        };

        // The first refresh comes one second after the view is created.
        _handler.postDelayed(_runnable, 1000);
    }

    @Override
    public void onDestroyView() {

        // Stops the loop with the view it refreshes, which would otherwise keep rescheduling after
        // the view has gone; onViewCreated starts a new one with the next view.
        _handler.removeCallbacks(_runnable);

        super.onDestroyView();
    }
}
