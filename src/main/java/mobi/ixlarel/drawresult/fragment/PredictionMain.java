/*
 * Hosts a tabbed set of prediction pages, one for each of the first three Main.Companies values,
 * with a help sheet at the bottom. onCreate reads the big-data flag, sets the title and fills
 * _pages before any view exists. onViewCreated then adds one tab icon per company in the same
 * order and attaches ViewPagerAdapter, which serves pages straight from _pages. When
 * PredictionProgress.predictionInProgress() is true at creation, every page is a
 * PredictionProgress placeholder and the help sheet is hidden. For big-data pages outside debug
 * builds, the window is marked secure from onStart until onStop.
 */
package mobi.ixlarel.drawresult.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.ixlarel.drawresult.App;
import mobi.ixlarel.drawresult.R;
import mobi.ixlarel.library.core.control.Sheet;
import mobi.ixlarel.library.core.fragment.BaseFragment;

public class PredictionMain extends BaseFragment {
  ViewPagerAdapter _adapter;
  List<Main.Companies> _companies;
  HelpSheet        _helpSheet;
  TabLayout        _tabLayout;
  ViewPager        _viewPager;
  boolean          _inProgress;
  boolean          _isBigData;

  public static PredictionMain newInstance(boolean isBigData) {
    PredictionMain        fragment = new PredictionMain();
    Bundle bundle   = new Bundle();

    // The flag is stored under PredictionPage.ARG_BIG_DATA so that onCreate can read it back with
    // the same key PredictionPage uses.
    bundle.putBoolean(PredictionPage.ARG_BIG_DATA, isBigData);
    fragment.setArguments(bundle);

    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // getArguments() is dereferenced directly, so the fragment must be created through newInstance
    // or otherwise be given arguments.
    _isBigData = getArguments().getBoolean(PredictionPage.ARG_BIG_DATA, false);
    setTitle(_isBigData ? R.string.prediction_title_big : R.string.prediction_title_small);
    // subList(0, 3) keeps the first three companies and needs the enum to have at least three
    // values. The progress check runs only once here, so the set of pages stays fixed even if the
    // draw window opens or closes while the fragment lives.
    _companies   = Arrays.asList(Main.Companies.values()).subList(0, 3);
    _inProgress  = PredictionProgress.predictionInProgress();
    for (Main.Companies company: _companies) {
      _pages.add(_inProgress ? new PredictionProgress() : PredictionPage
          .newInstance(company.name(), _isBigData));
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View     view  = inflater.inflate(R.layout.prediction_main, container, false);
    // _helpSheet must exist before onViewCreated, which may hide it, and before onResume, whose
    // back-key handler queries it.
    _helpSheet = new HelpSheet(getContext(), inflater, view.findViewById(R.id.coordinator));
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    // FLAG_SECURE keeps the window content out of screenshots while big-data predictions are
    // shown; onStop clears it again.
    if (!App.isDebug && _isBigData) {
      getActivity().getWindow().setFlags(
          WindowManager.LayoutParams.FLAG_SECURE,
          WindowManager.LayoutParams.FLAG_SECURE);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The root view has to be focusable and focused to receive key events. A back press while the
    // sheet is expanded collapses it and is consumed; any other case returns false so normal back
    // handling goes on.
    getView().setFocusableInTouchMode(true);
    getView().requestFocus();
    getView().setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          if (_helpSheet.isExpanded()) {
            _helpSheet.collapse();
            return true;
          }
        }
        return false;
      }
    });
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    _tabLayout = view.findViewById(R.id.tab_layout);
    _viewPager = view.findViewById(R.id.view_pager);
    _adapter   = new ViewPagerAdapter(getChildFragmentManager());
    // The offscreen limit equals the number of company values, which is at least the three pages,
    // so every page stays alive and swiping does not rebuild its grids.
    _viewPager.setOffscreenPageLimit(Main.Companies.values().length);
    // These two listeners keep the tab selection and the pager position in step in both
    // directions.
    _viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(_tabLayout));
    _tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(_viewPager));
    for (Main.Companies company: _companies) {
      // Each icon is looked up by name; for example, a company named ABC resolves the drawable
      // logo_abc. Tabs follow the same order as _pages, so index i in both refers to the same
      // company.
      @SuppressLint("DiscouragedApi") int id  = getResources().getIdentifier("logo_" + company.name().toLowerCase(), "drawable", getContext().getPackageName());
      _tabLayout.addTab(_tabLayout.newTab().setIcon(id));
    }
    _viewPager.setAdapter(_adapter);

    if (_inProgress) {
      _helpSheet.hide();
    }
  }

  @Override
  public void onStop() {
    if (!App.isDebug && _isBigData) {
      getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    super.onStop();
  }

  /**
   * Help panel built on the library Sheet. The question-mark button expands it, and in the
   * collapsed state only the header line is visible.
   */
  class HelpSheet extends Sheet {
    TextView    _lblHeader;
    ViewGroup   _contentLayout;

    public HelpSheet(Context context, LayoutInflater layoutInflater, View coordinator) {
      super(context, layoutInflater, coordinator, R.layout.prediction_help);
      _lblHeader     = _sheet.findViewById(R.id.lblHeader);
      _contentLayout = _sheet.findViewById(R.id.contentLayout);
      _btnMain.setImageResource(R.drawable.question_mark);
      _btnMain.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          expand();
        }
      });
    }

    @Override
    protected void onLayoutReady(int width, int height) {
      super.onLayoutReady(width, height);
      // The header height is only known after layout, so the sheet is shown from here, except
      // while the draw is in progress.
      if (!_inProgress)
        show(_lblHeader.getHeight(), true, false);
    }

    @Override
    protected void onStateChanged(View bottomSheet, int newState) {
      super.onStateChanged(bottomSheet, newState);

      // Content becomes visible as soon as the sheet starts settling and is hidden again only once
      // it reaches collapsed, so at the peek height just the header shows.
      if (newState == BottomSheetBehavior.STATE_SETTLING) {
        _lblHeader.setVisibility(View.GONE);
        _contentLayout.setVisibility(View.VISIBLE);
      } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
        _lblHeader.setVisibility(View.VISIBLE);
        _contentLayout.setVisibility(View.GONE);
      }
    }

    @Override
    public boolean onBackKeyPressed() {
      // Returning false leaves back handling to the key listener installed in onResume.
      return false;
    }
  }

  // PageAdapter
  List<Fragment> _pages = new ArrayList<>();
  /**
   * Serves the fragments prepared in onCreate by position, so the page count always equals the
   * number of companies chosen there.
   */
  public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    public ViewPagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    @Override
    public Fragment getItem(int i) {
      return _pages.get(i);
    }

    @Override
    public int getCount() {
      return _pages.size();
    }
  }
}
