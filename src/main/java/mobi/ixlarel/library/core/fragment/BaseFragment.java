/*
 * Base fragment that requires its host activity to implement OnFragmentInteractionListener,
 * reports its arguments to that listener on creation, and restores the action bar title it found
 * when it detaches. onAttach runs before onCreate, so the listener is already set by then.
 */
package mobi.ixlarel.library.core.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment implements OnBackPressed {

    protected AppCompatActivity mActivity;
    protected ActionBar mActionBar;

    protected String mCallerTitle = "";
    protected OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mActivity = (AppCompatActivity) getActivity();

        mActionBar = mActivity.getSupportActionBar();

        if (mActionBar != null) {

            // Saved so onDetach can put the caller's title back.
            mCallerTitle = mActionBar.getTitle().toString();
        }

        if (mListener != null) {

            // getArguments is null if none were set.
            mListener.onFragmentInteraction(getArguments());
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // A host without the listener fails at attach time.
        if (!(context instanceof OnFragmentInteractionListener)) {

            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }

        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {

        setTitle(mCallerTitle);

        mListener = null;

        super.onDetach();
    }

    protected void setTitle(int resId) {

        setTitle(getString(resId));
    }

    protected void setTitle(String title) {

        // Without an action bar, titles are ignored.
        if (mActionBar != null) mActionBar.setTitle(title);
    }

    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Bundle arguments);
    }

    @Override
    public boolean onBackPressed() {

        return false;
    }
}
