/*
 * Shows one company's results for a date across several games: 5D and 6D winning numbers with
 * their derived partial numbers, number grids for the star, power and supreme draws, and their
 * jackpots. Every value is read from _db by date, company and a game key. onViewCreated binds the
 * views, blanks them with reset and then fills them. loadData later repeats that for a given date.
 * When the date is unchanged it refreshes the grid adapters in place, and when it differs it
 * reloads them with a load effect.
 */
package mobi.ixlarel.drawresult.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.ixlarel.drawresult.R;
import mobi.ixlarel.drawresult.object.Draw;
import mobi.ixlarel.drawresult.object.NumberAdapter;
import mobi.ixlarel.library.ads.AdBanner;
import mobi.ixlarel.library.ads.AdUnit;

public class ResultOtherToto extends BaseResult {
  TextView _lbl5d1;
  TextView _lbl5d2;
  TextView _lbl5d3;
  TextView _lbl5d4;
  TextView _lbl5d5;
  TextView _lbl5d6;
  TextView _lbl6d1;
  TextView _lbl6d2;
  TextView _lbl6d3;
  TextView _lbl6d4;
  TextView _lbl6d5;
  TextView _lbl6d2or;
  TextView _lbl6d3or;
  TextView _lbl6d4or;
  TextView _lbl6d5or;
  TextView _lblStarJackpot1, _lblStarJackpot2, _lblPowerJackpot, _lblSupremeJackpot;

  GridView _gridStar;
  GridView _gridPower;
  GridView _gridSupreme;

  NumberAdapter _starAdapter;
  NumberAdapter _powerAdapter;
  NumberAdapter _supremeAdapter;

  AdUnit _adUnit;

  /**
   * Packs the date and company into the fragment's arguments under the keys ARG_DATE and
   * ARG_COMPANY, so they stay with the fragment if the system recreates it.
   */
  public static ResultOtherToto newInstance(String date, String company) {
    ResultOtherToto fragment = new ResultOtherToto();
    Bundle args = new Bundle();
    args.putString("ARG_DATE", date);
    args.putString("ARG_COMPANY", company);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle	savedInstanceState){
    return inflater.inflate(R.layout.result_other_toto, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The ad is created with each view and released in onDestroy, so onDestroy has to cope with a
    // null unit if no view was ever created. A new view's ad replaces the last one's.
    if (_adUnit != null) _adUnit.destroy();
    _adUnit = new AdBanner(getContext(), view.findViewById(R.id.banner));

    _lbl5d1 = view.findViewById(R.id.lbl5d1);
    _lbl5d2 = view.findViewById(R.id.lbl5d2);
    _lbl5d3 = view.findViewById(R.id.lbl5d3);
    _lbl5d4 = view.findViewById(R.id.lbl5d4);
    _lbl5d5 = view.findViewById(R.id.lbl5d5);
    _lbl5d6 = view.findViewById(R.id.lbl5d6);

    _lbl6d1 = view.findViewById(R.id.lbl6d1);
    _lbl6d2 = view.findViewById(R.id.lbl6d2);
    _lbl6d3 = view.findViewById(R.id.lbl6d3);
    _lbl6d4 = view.findViewById(R.id.lbl6d4);
    _lbl6d5 = view.findViewById(R.id.lbl6d5);
    _lbl6d2or = view.findViewById(R.id.lbl6d2or);
    _lbl6d3or = view.findViewById(R.id.lbl6d3or);
    _lbl6d4or = view.findViewById(R.id.lbl6d4or);
    _lbl6d5or = view.findViewById(R.id.lbl6d5or);

    _gridStar = view.findViewById(R.id.gridStar);
    _gridPower = view.findViewById(R.id.gridPower);
    _gridSupreme = view.findViewById(R.id.gridSupreme);

    _lblStarJackpot1 = getView().findViewById(R.id.lblStarJackpot1);
    _lblStarJackpot2 = getView().findViewById(R.id.lblStarJackpot2);
    _lblPowerJackpot = getView().findViewById(R.id.lblPowerJackpot);
    _lblSupremeJackpot = getView().findViewById(R.id.lblSupremeJackpot);

    // reset puts "-" in every number label and clears the jackpots. The update methods then
    // overwrite only the labels whose draw has enough results.
    reset();
    update5d(_date);
    update6d(_date);
    updateStarJp(_date);
    updatePowerJp(_date);
    updateSupremeJp(_date);

    // Each grid gets its own adapter, built once here. loadData relies on these three adapters
    // existing and only feeds them new lists.
    Draw d = _db.getDraw(_date, _company, "star");
    _starAdapter = new NumberAdapter(getContext(), getStar(d));
    _gridStar.setAdapter(_starAdapter);

    d = _db.getDraw(_date, _company, "power");
    _powerAdapter = new NumberAdapter(getContext(), getPower(d));
    _gridPower.setAdapter(_powerAdapter);

    d = _db.getDraw(_date, _company, "supreme");
    _supremeAdapter = new NumberAdapter(getContext(), getSupreme(d));
    _gridSupreme.setAdapter(_supremeAdapter);
  }

  @Override
  public void onDestroy() {
    if (_adUnit != null) _adUnit.destroy();
    super.onDestroy();
  }

  @Override
  public void loadData(String date) {
    reset();
    update5d(date);
    update6d(date);
    updateStarJp(date);
    updatePowerJp(date);
    updateSupremeJp(date);

    Draw ds = _db.getDraw(date, _company, "star");
    Draw dp = _db.getDraw(date, _company, "power");
    Draw du = _db.getDraw(date, _company, "supreme");

    // _date still holds the previously shown date here. It is only overwritten at the end of the
    // reload branch, so asking for the same date refreshes in place, while a new date takes the
    // reload path with its load effect.
    if (_date.equals(date)) { // update
      _starAdapter.update(getStar(ds));
      _powerAdapter.update(getPower(dp));
      _supremeAdapter.update(getSupreme(du));
    }
    else { // reload
      _starAdapter.reload(getStar(ds));
      _powerAdapter.reload(getPower(dp));
      _supremeAdapter.reload(getSupreme(du));

      fullLoadEffect();

      _date = date;
    }
  }

  /**
   * Example: for w = "12345", labels 4, 5 and 6 get the suffixes "2345", "345" and "45". A winning
   * number of any other length leaves those three at "-".
   */
  private void update5d(String date) {
    Draw d5 = _db.getDraw(date, _company, "5d");

    // A draw with fewer than three results, as while it comes in, keeps "-".
    if (d5 != null && d5.getResults().size() > 2) {
      // The first result is the winning number.
      String w = d5.getResults().get(0);

      _lbl5d1.setText(w);
      _lbl5d2.setText(d5.getResults().get(1));
      _lbl5d3.setText(d5.getResults().get(2));

      if (w.length() == 5) {
        _lbl5d4.setText(w.substring(1));
        _lbl5d5.setText(w.substring(2));
        _lbl5d6.setText(w.substring(3));
      }
    }
  }

  private void update6d(String date) {
    Draw d6 = _db.getDraw(date, _company, "6d");

    if (d6 != null) {
      String w = d6.getResults().get(0);

      _lbl6d1.setText(w);

      // Only a six-digit number fills the partial labels. For w = "123456", lbl6d2 to lbl6d5 get
      // the prefixes "12345", "1234", "123" and "12", and lbl6d2or to lbl6d5or get the suffixes
      // "23456", "3456", "456" and "56".
      if (w.length() == 6) {
        // The labels are found by resource name, so the layout's ids must follow the lbl6dN and
        // lbl6dNor pattern for N from 2 to 5.
        for (int i = 1; i < 5; i++)
          ((TextView) getView().findViewById(
              getResources().getIdentifier("lbl6d" + (i + 1), "id", getContext().getPackageName()))).setText(w.substring(0, w.length() - i));
        for (int i = 1; i < 5; i++)
          ((TextView) getView().findViewById(
              getResources().getIdentifier("lbl6d" + (i + 1) + "or", "id", getContext().getPackageName()))).setText(w.substring(i));
      }
    }
  }

  /**
   * With too few results, as for a missing draw, the grid gets eight "-" placeholders and keeps
   * its full shape. The nCopies list is copied into an ArrayList so the adapter receives a
   * modifiable list.
   */
  private List<String> getStar(Draw draw) {
    if (draw == null || draw.getResults().size() < 8) return new ArrayList<>(Collections.nCopies(8, "-"));
    else return draw.getResults();
  }

  /**
   * Same rule as getStar but with six cells. getSupreme applies the same six-cell rule.
   */
  private List<String> getPower(Draw draw) {
    if (draw == null || draw.getResults().size() < 6) return new ArrayList<>(Collections.nCopies(6, "-"));
    else return draw.getResults();
  }

  private List<String> getSupreme(Draw draw) {
    if (draw == null || draw.getResults().size() < 6) return new ArrayList<>(Collections.nCopies(6, "-"));
    else return draw.getResults();
  }

  /**
   * The star jackpot needs two results, one for each label. With fewer, both labels keep the empty
   * text set by reset.
   */
  private void updateStarJp(String date) {
    Draw d = _db.getDraw(date, _company, "star_jp");
    if (d != null && d.getResults().size() > 1) {
      _lblStarJackpot1.setText(d.getResults().get(0));
      _lblStarJackpot2.setText(d.getResults().get(1));
    }
  }

  /**
   * The power and supreme jackpots each use only the first result.
   */
  private void updatePowerJp(String date) {
    Draw d = _db.getDraw(date, _company, "power_jp");
    if (d != null && d.getResults().size() > 0) _lblPowerJackpot.setText(d.getResults().get(0));
  }

  private void updateSupremeJp(String date) {
    Draw d = _db.getDraw(date, _company, "supreme_jp");
    if (d != null && d.getResults().size() > 0) _lblSupremeJackpot.setText(d.getResults().get(0));
  }

  /**
   * Number labels get "-" while jackpot labels get empty text. The ids are built by name for
   * lbl5d1 to lbl5d6, lbl6d1 to lbl6d5 and lbl6d2or to lbl6d5or, the same labels the fields hold.
   */
  private void reset() {
    for (int i = 1; i < 7; i++)
      ((TextView) getView().findViewById(
          getResources().getIdentifier("lbl5d" + i, "id", getContext().getPackageName()))).setText("-");

    for (int i = 1; i < 6; i++)
      ((TextView) getView().findViewById(
          getResources().getIdentifier("lbl6d" + i, "id", getContext().getPackageName()))).setText("-");
    for (int i = 2; i < 6; i++)
      ((TextView) getView().findViewById(
          getResources().getIdentifier("lbl6d" + i + "or", "id", getContext().getPackageName()))).setText("-");

    _lblStarJackpot1.setText("");
    _lblStarJackpot2.setText("");
    _lblPowerJackpot.setText("");
    _lblSupremeJackpot.setText("");
  }

  /**
   * Runs only when loadData switches to a different date. It covers every label that reset touches
   * plus the three grids.
   */
  private void fullLoadEffect() {
    Page.applyLoadEffect(_gridStar);
    Page.applyLoadEffect(_gridPower);
    Page.applyLoadEffect(_gridSupreme);

    for (int i = 1; i < 7; i++)
      Page.applyLoadEffect(getView().findViewById(
          getResources().getIdentifier("lbl5d" + i, "id", getContext().getPackageName())));

    for (int i = 1; i < 6; i++)
      Page.applyLoadEffect(getView().findViewById(
          getResources().getIdentifier("lbl6d" + i, "id", getContext().getPackageName())));
    for (int i = 2; i < 6; i++)
      Page.applyLoadEffect(getView().findViewById(
          getResources().getIdentifier("lbl6d" + i + "or", "id", getContext().getPackageName())));

    Page.applyLoadEffect(_lblStarJackpot1);
    Page.applyLoadEffect(_lblStarJackpot2);
    Page.applyLoadEffect(_lblPowerJackpot);
    Page.applyLoadEffect(_lblSupremeJackpot);
  }
}
