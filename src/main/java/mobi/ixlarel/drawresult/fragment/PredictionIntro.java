/*
 * Intro screen shown before predictions. Its continue button marks the intro as shown in
 * preferences, then sends the host listener a bundle. The bundle carries a subscription flag in
 * big-data mode and a prediction flag otherwise, together with the big-data flag itself.
 */
package mobi.ixlarel.drawresult.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import mobi.ixlarel.drawresult.R;
import mobi.ixlarel.library.core.fragment.BaseFragment;

public class PredictionIntro extends BaseFragment {

    /**
     * Set to true once the user continues past this screen.
     */
    public static final String PREF_KEY_SHOWN = "PREF_KEY_SHOWN";

    private boolean _isBigData;

    /**
     * Uses PredictionPage's ARG_BIG_DATA key, so onCreate and the continue bundle share the same
     * key.
     */
    public static PredictionIntro newInstance(boolean isBigData) {

        PredictionIntro fragment = new PredictionIntro();
        Bundle args = new Bundle();
        args.putBoolean(PredictionPage.ARG_BIG_DATA, isBigData);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _isBigData = getArguments().getBoolean(PredictionPage.ARG_BIG_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.prediction_intro, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before the listener is told to move on.
                PreferenceManager.getDefaultSharedPreferences(getContext())
                        .edit()
                        .putBoolean(PREF_KEY_SHOWN, true)
                        .apply();

                Bundle fragmentParams = new Bundle();
                // Exactly one of the two flags is set; e.g. isBigData false gives ARGS_PREDICTION
                // true plus ARG_BIG_DATA false.
                fragmentParams.putBoolean(_isBigData ? PredictionSubs.ARGS_SUBS : PredictionSubs.ARGS_PREDICTION, true);
                fragmentParams.putBoolean(PredictionPage.ARG_BIG_DATA, _isBigData);
                mListener.onFragmentInteraction(fragmentParams);
            }
        });
    }
}
