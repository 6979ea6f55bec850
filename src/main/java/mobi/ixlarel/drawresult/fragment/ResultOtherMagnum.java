/*
 * Shows two Magnum result types for one date. The "life" draw is split into eight winning and two
 * bonus numbers, and the whole "gold" draw fills a third grid. The two draws are looked up
 * separately by type, first in onViewCreated for the inherited _date and again on each loadData
 * call. loadData updates the adapters in place for the same date, or reloads them with the load
 * effect for a new date and records it.
 */
package mobi.ixlarel.drawresult.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.ixlarel.drawresult.R;
import mobi.ixlarel.drawresult.object.Draw;
import mobi.ixlarel.drawresult.object.NumberAdapter;

public class ResultOtherMagnum extends BaseResult {

    GridView _gridWinning;
    GridView _gridBonus;
    GridView _gridGold;

    NumberAdapter _winningAdapter;
    NumberAdapter _bonusAdapter;
    NumberAdapter _goldAdapter;

    public static ResultOtherMagnum newInstance(String date, String company) {
        ResultOtherMagnum f = new ResultOtherMagnum();
        Bundle args = new Bundle();
        args.putString("ARG_DATE", date);
        args.putString("ARG_COMPANY", company);
        f.setArguments(args);
        return f;
    }

    public ResultOtherMagnum() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.result_other_magnum, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The gold adapter is bound to the view with id gridJackpot.
        _gridGold = view.findViewById(R.id.gridJackpot);
        _gridWinning = view.findViewById(R.id.gridWinning);
        _gridBonus = view.findViewById(R.id.gridBonus);

        Draw draw = _db.getDraw(_date, _company, "life");
        _winningAdapter = new NumberAdapter(getContext(), getWinnings(draw));
        _gridWinning.setAdapter(_winningAdapter);
        _bonusAdapter = new NumberAdapter(getContext(), getBonus(draw));
        _gridBonus.setAdapter(_bonusAdapter);
        // draw is reused for the gold lookup, so both life adapters must be built from it before
        // this line.
        draw = _db.getDraw(_date, _company, "gold");
        _goldAdapter = new NumberAdapter(getContext(), getGold(draw));
        _gridGold.setAdapter(_goldAdapter);
    }

    @Override
    public void loadData(String date) {
        Draw draw = _db.getDraw(date, _company, "life");
        // Both draws are fetched before the date check, so either branch works on the same pair.
        Draw goldDraw = _db.getDraw(date, _company, "gold");
        if (_date.equals(date)) {
            _winningAdapter.update(getWinnings(draw));
            _bonusAdapter.update(getBonus(draw));
            _goldAdapter.update(getGold(goldDraw));
        } else {
            _winningAdapter.reload(getWinnings(draw));
            _bonusAdapter.reload(getBonus(draw));
            _goldAdapter.reload(getGold(goldDraw));
            fullLoadEffect();
            _date = date;
        }
    }

    /**
     * Slots 0 to 7 of the life draw; a draw with fewer than eight results shows eight "-" cells.
     */
    private List<String> getWinnings(Draw draw) {
        return draw != null && draw.getResults().size() >= 8
                ? draw.getResults().subList(0, 8)
                : new ArrayList<>(Collections.nCopies(8, "-"));
    }

    /**
     * Slots 8 and 9; a life draw with 8 or 9 results shows real winnings but placeholder bonus
     * numbers.
     */
    private List<String> getBonus(Draw draw) {
        return draw != null && draw.getResults().size() >= 10
                ? draw.getResults().subList(8, 10)
                : new ArrayList<>(Collections.nCopies(2, "-"));
    }

    /**
     * With 11 or more results the whole list is shown, so any entries past the eleventh appear
     * too; otherwise 11 "-" placeholders fill the grid.
     */
    private List<String> getGold(Draw draw) {
        return draw != null && draw.getResults().size() >= 11
                ? draw.getResults()
                : new ArrayList<>(Collections.nCopies(11, "-"));
    }

    private void fullLoadEffect() {
        Page.applyLoadEffect(_gridWinning);
        Page.applyLoadEffect(_gridBonus);
        Page.applyLoadEffect(_gridGold);
    }
}
