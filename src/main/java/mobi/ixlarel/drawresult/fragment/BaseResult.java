/*
 * Abstract fragment base that, on creation, opens a Database and reads the date and company from
 * its arguments, so the arguments bundle must be set beforehand; subclasses implement loadData to
 * show results for a date.
 */
package mobi.ixlarel.drawresult.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import mobi.ixlarel.drawresult.Database;

public abstract class BaseResult extends Fragment {
    protected Database _db;
    protected String _date, _company;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _db = new Database(getContext());
        _date = getArguments().getString("ARG_DATE");
        _company = getArguments().getString("ARG_COMPANY");
    }

    public abstract void loadData(String date);
}
