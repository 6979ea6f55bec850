/*
 * Settings screen loaded from the preference XML resource that borrows the host activity's action
 * bar. onCreate saves the current title and shows the settings title, and onDetach puts the saved
 * title back.
 */
package mobi.ixlarel.drawresult.fragment;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import mobi.ixlarel.drawresult.R;

public class Preference extends PreferenceFragmentCompat {
  protected AppCompatActivity mActivity;
  protected ActionBar         mActionBar;

  protected String mCallerTitle = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mActivity  = (AppCompatActivity) getActivity();
    mActionBar = mActivity.getSupportActionBar();

    // When there is no action bar, mCallerTitle keeps its empty default and onDetach leaves the
    // title alone.
    if (mActionBar != null) {
      mCallerTitle = mActionBar.getTitle().toString();
      mActionBar.setTitle(R.string.menu_setting);
    }
  }

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    // Load the preferences from an XML resource
    addPreferencesFromResource(R.xml.preference);
  }

  @Override
  public void onDetach() {
    if (mActionBar != null)
      mActionBar.setTitle(mCallerTitle);
    super.onDetach();
  }
}
