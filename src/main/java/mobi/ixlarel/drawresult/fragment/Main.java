/*
 * Shows draw results as one tabbed page per chosen company and lets the user step through stored
 * result dates. onCreate reads the stored dates and the company selection from default preferences
 * and builds the pages; onCreateView builds the past-date sheet; onViewCreated wires tabs, pager
 * and buttons. onStart registers a cloud listener that onStop removes: a live listener in the
 * evening on certain weekdays, otherwise a one-off fetch when the newest stored date is not the
 * latest matching weekday. The listener, the arrow buttons and loadData all share _dates and
 * _currentSelectedDateIndex, and loadData keeps that index and the arrow visibility in step.
 */
package mobi.ixlarel.drawresult.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.ixlarel.drawresult.CloudDB;
import mobi.ixlarel.drawresult.Database;
import mobi.ixlarel.drawresult.R;
import mobi.ixlarel.drawresult.Sound;
import mobi.ixlarel.library.core.control.Sheet;
import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.library.core.util.DateTime;

public class Main extends BaseFragment {
    /**
     * Ordinals are stored as strings in the display preference, and names form drawable names, so
     * reordering or renaming changes which company a saved index or logo means.
     */
    public enum Companies {
        MAGNUM, DAMACAI, TOTO, STC, CASHSWEEP, SABAH88, SG
    }

    public static final String ARG_COMPANY = "ARG_COMPANY";
    /**
     * Must match the format of the dates in _dates, or the comparison in onStart never matches and
     * the fetch runs on every start.
     */
    public static String DATE_FORMAT = "yyyy-MM-dd";

    ViewPager _viewPager;
    ViewPagerAdapter _adapter;
    TabLayout _tabLayout;
    List<Page> _pages = new ArrayList<>();
    Database _db;
    /**
     * Enum ordinals as strings; pages, tabs and the tab lookup all iterate this same set, so they
     * share one order.
     */
    Set<String> _companyIndexes;
    Sound _sound;
    List<String> _dates;
    ImageButton _btnNext, _btnPre;
    PastResultSheet _pastResultSheet;
    /**
     * Index into _dates; index 0 is treated as the most recent date, as the listener prepends new
     * dates there.
     */
    int _currentSelectedDateIndex = 0;

    /**
     * Used both as the persistent listener and as the single-event listener in onStart.
     */
    ValueEventListener valueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            // keep cloud data for future
            CloudDB.extractData(getContext(), dataSnapshot);

            // extract / check data
            DataSnapshot latestResult = dataSnapshot.getChildren().iterator().next(); // get first data
            // The snapshot key is the result date.
            String latestResultDate = latestResult.getKey();
            // A new date is prepended and shown; if it is already stored, pages reload only when
            // that date is the one on screen, so a user browsing an older date is not moved.
            if (!_dates.contains(latestResultDate)) { // display latest result
                _dates.add(0, latestResultDate);
                _currentSelectedDateIndex = 0;
                _pastResultSheet.refresh();
                loadData(latestResultDate);
                Toast.makeText(getContext(), R.string.toast_show_live_result, Toast.LENGTH_LONG).show();
            } else if (_dates.get(_currentSelectedDateIndex).equals(latestResultDate)) { // refresh the result being shown
                for (Page page : _pages)
                    page.loadData(latestResultDate);
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            // do nothing now
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _sound = new Sound(getContext());
        _db = new Database(getContext());
        _dates = _db.getResultDates();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // getStringSet returns the null default when the preference has never been saved.
        _companyIndexes = preferences.getStringSet(getString(R.string.pref_key_results_display), null);
        if (_companyIndexes == null) { // preference not set yet
            _companyIndexes = new HashSet<>();
            // Defaults to every company, "0" to "6".
            for (int i = 0; i < Companies.values().length; i++)
                _companyIndexes.add(String.valueOf(i));
        } else if (_companyIndexes.size() == 0)
            // A new set, since the one preferences hand out must not be changed.
            _companyIndexes = new HashSet<>(Collections.singleton("0"));

        for (String index : _companyIndexes) {
            // Each page starts on the newest stored date, so _dates must hold at least one entry.
            Page page = Page.newInstance(_dates.get(0), Companies.values()[Integer.parseInt(index)].name());
            _pages.add(page);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Example: Monday at 10:00 fails the first test; the loop steps back one day to Sunday,
        // formats it with DATE_FORMAT, and fetches once only if _dates.get(0) differs.
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        // current result during draw day and after 6pm
        if ((dayOfWeek == Calendar.TUESDAY || dayOfWeek == Calendar.WEDNESDAY || dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) && currentHour >= 18)
            FirebaseDatabase.getInstance().getReference(CloudDB.DbRef).limitToLast(1).addValueEventListener(valueEventListener);
        else {  // past results data during non draw day and during draw day but before 6pm
            // Wednesday, Saturday or Sunday always falls within the six days checked, and break
            // stops at the nearest one.
            for (int i = 1; i < 7; i++) {
                calendar.add(Calendar.DATE, -1);
                dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                if (dayOfWeek == Calendar.WEDNESDAY || dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
                    String previousDrawDate = DateTime.toString(calendar.getTime(), DATE_FORMAT);
                    if (!_dates.get(0).equals(previousDrawDate))
                        FirebaseDatabase.getInstance().getReference(CloudDB.DbRef).limitToLast(1).addListenerForSingleValueEvent(valueEventListener);
                    break;
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main, container, false);
        // The sheet needs the inflated layout's coordinator and its child PastDateList fragment,
        // and must exist before onViewCreated's handlers or loadData use it.
        _pastResultSheet = new PastResultSheet(getContext(), inflater, view.findViewById(R.id.coordinator));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        view.setKeepScreenOn(preferences.getBoolean(getString(R.string.pref_key_results_screen_always_on), false));

        _tabLayout = view.findViewById(R.id.tab_layout);
        _viewPager = view.findViewById(R.id.view_pager);
        _adapter = new ViewPagerAdapter(getChildFragmentManager());
        _btnNext = view.findViewById(R.id.btnNext);
        _btnPre = view.findViewById(R.id.btnPre);

        // A limit equal to the company count keeps every page alive, so each one receives loadData
        // even when off screen.
        _viewPager.setOffscreenPageLimit(Companies.values().length);
        _viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(_tabLayout));
        _tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(_viewPager));

        // Tab icons are looked up by name, e.g. SABAH88 gives "logo_sabah88".
        for (String index : _companyIndexes)
            _tabLayout.addTab(_tabLayout.newTab().setIcon(getResources().getIdentifier("logo_" + Companies.values()[Integer.parseInt(index)].name().toLowerCase(), "drawable", getContext().getPackageName())));

        _viewPager.setAdapter(_adapter);

        // select specific company only if the company passed in the arguments is found in displayed companies
        int companyIndex = Companies.valueOf(getArguments().getString(ARG_COMPANY)).ordinal();
        if (_companyIndexes.contains(String.valueOf(companyIndex))) {
            // tabs follow the order of the displayed companies, not the company ordinal
            int tabPosition = new ArrayList<>(_companyIndexes).indexOf(String.valueOf(companyIndex));
            _tabLayout.getTabAt(tabPosition).select();
        }

        _currentSelectedDateIndex = 0;
        _btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next moves to a higher index, toward older dates; the guard keeps the index
                // within the list.
                if (_currentSelectedDateIndex < _dates.size() - 1)
                    loadData(_dates.get(++_currentSelectedDateIndex));
            }
        });

        _btnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous moves toward index 0, the newest date.
                if (_currentSelectedDateIndex > 0)
                    loadData(_dates.get(--_currentSelectedDateIndex));
            }
        });

        View btnPastList = view.findViewById(R.id.btnPastList);
        btnPastList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_pastResultSheet.isHidden())
                    _pastResultSheet.expand();
                else
                    _pastResultSheet.hide();
            }
        });
    }

    /**
     * The index is recomputed with indexOf, so a caller passing only a date keeps the arrows
     * right; e.g. with three dates, showing the last hides Next and shows Previous.
     */
    public void loadData(String date) {
        _pastResultSheet.hide();
        for (Page page : _pages)
            page.loadData(date);

        _sound.playTurnPageSound();
        _currentSelectedDateIndex = _dates.indexOf(date);
        _btnNext.setVisibility(_currentSelectedDateIndex < _dates.size() - 1 ? View.VISIBLE : View.INVISIBLE);
        _btnPre.setVisibility(_currentSelectedDateIndex > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart so no callbacks arrive while the fragment is
        // stopped.
        FirebaseDatabase.getInstance().getReference(CloudDB.DbRef).removeEventListener(valueEventListener); // remove cloud data event
    }

    @Override
    public void onDestroy() {
        _sound.destroy();
        super.onDestroy();
    }

    /**
     * Positions map straight to _pages, whose order matches the tab order.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return _pages.get(position);
        }

        @Override
        public int getCount() {
            return _pages.size();
        }
    }

    class PastResultSheet extends Sheet {
        PastDateList _pastResult;

        public PastResultSheet(Context context, LayoutInflater inflater, View parent) {
            super(context, inflater, parent, R.layout.past_date_list);
            // The past_date_list layout must declare fragmentPastResult as a PastDateList, or this
            // cast fails.
            _pastResult = (PastDateList) getChildFragmentManager().findFragmentById(R.id.fragmentPastResult);
        }

        public void show() {
            super.show(_sheet.getHeight(), false, false);
        }

        @Override
        public void expand() {
            super.expand();
            // Each expand scrolls the list back to the top.
            _pastResult.scrollToTop();
        }

        public void refresh() {
            _pastResult.refresh();
        }

        @Override
        public boolean onBackKeyPressed() {
            return false;
        }
    }
}
