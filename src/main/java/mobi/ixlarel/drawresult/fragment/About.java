/*
 * A fragment with no state or listeners. BaseFragment's setTitle receives the menu_about string in
 * onCreate, before any view exists.
 */
package mobi.ixlarel.drawresult.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import mobi.ixlarel.drawresult.R;
import mobi.ixlarel.library.core.fragment.BaseFragment;

/**
 * Static screen that sets its title on create and inflates the about layout.
 */
public class About extends BaseFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_about);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Attaching it here as well would give the view a parent twice.
        return inflater.inflate(R.layout.about, container, false);
    }
}
