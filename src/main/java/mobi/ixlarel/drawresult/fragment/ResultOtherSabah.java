/*
 * Shows a company's "3d" and "lotto" draws for one date in two grids, with two jackpot labels
 * taken from a separate "lotto_jp" draw. onViewCreated fills the header from prize_title, binds
 * both grids and sets the labels for the inherited _date. loadData sets the labels on every call.
 * It then updates the grids in place for the same date, or reloads them with the load effect and
 * records the new date.
 */
package mobi.ixlarel.drawresult.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mobi.ixlarel.drawresult.R;
import mobi.ixlarel.drawresult.object.Draw;
import mobi.ixlarel.drawresult.object.NumberAdapter;

public class ResultOtherSabah extends BaseResult {

    GridView _gridPrize;
    GridView _gridLotto;
    TextView _lblJackpot1;
    TextView _lblJackpot2;

    NumberAdapter _prizeAdapter;
    NumberAdapter _lottoAdapter;

    public static ResultOtherSabah newInstance(String date, String company) {
        ResultOtherSabah f = new ResultOtherSabah();
        Bundle args = new Bundle();
        args.putString("ARG_DATE", date);
        args.putString("ARG_COMPANY", company);
        f.setArguments(args);
        return f;
    }

    public ResultOtherSabah() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.result_other_sabah, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridView gridHeader = view.findViewById(R.id.gridHeader);
        gridHeader.setAdapter(new NumberAdapter(getContext(),
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.prize_title))),
                NumberAdapter.Types.PRIZE_HEADER));
        _gridPrize = view.findViewById(R.id.gridPrize);
        _gridLotto = view.findViewById(R.id.gridLotto);
        _lblJackpot1 = view.findViewById(R.id.lblJackpot1);
        _lblJackpot2 = view.findViewById(R.id.lblJackpot2);

        Draw draw = _db.getDraw(_date, _company, "3d");
        _prizeAdapter = new NumberAdapter(getContext(), get3d(draw), NumberAdapter.Types.PRIZES);
        _gridPrize.setAdapter(_prizeAdapter);

        draw = _db.getDraw(_date, _company, "lotto");
        _lottoAdapter = new NumberAdapter(getContext(), getLotto(draw));
        _gridLotto.setAdapter(_lottoAdapter);

        updateJackpot(_date);
    }

    @Override
    public void loadData(String date) {

        Draw draw = _db.getDraw(date, _company, "3d");

        Draw lottoDraw = _db.getDraw(date, _company, "lotto");

        // This runs before the date check, so the labels follow the requested date on both
        // branches.
        updateJackpot(date);

        if (_date.equals(date)) {
            _prizeAdapter.update(get3d(draw));

            _lottoAdapter.update(getLotto(lottoDraw));
        } else {
            _prizeAdapter.reload(get3d(draw));

            _lottoAdapter.reload(getLotto(lottoDraw));

            fullLoadEffect();
            _date = date;
        }
    }

    /**
     * A draw with three or more results is shown whole, not trimmed to three; otherwise three
     * "---" placeholders fill the row.
     */
    private List<String> get3d(Draw draw) {
        return draw != null && draw.getResults().size() >= 3
                ? draw.getResults()
                : new ArrayList<>(Collections.nCopies(3, "---"));
    }

    /**
     * The same rule applies with eight: a lotto draw of seven results falls back to eight "-"
     * cells.
     */
    private List<String> getLotto(Draw draw) {
        return draw != null && draw.getResults().size() >= 8
                ? draw.getResults()
                : new ArrayList<>(Collections.nCopies(8, "-"));
    }

    /**
     * Reads both labels from the first two results of the "lotto_jp" draw. With no draw or fewer
     * than two results, both are set to empty text, so a jackpot from an earlier date does not
     * stay on screen.
     */
    private void updateJackpot(String date) {
        Draw jackpot = _db.getDraw(date, _company, "lotto_jp");
        if (jackpot != null && jackpot.getResults().size() > 1) {
            _lblJackpot1.setText(jackpot.getResults().get(0));
            _lblJackpot2.setText(jackpot.getResults().get(1));
        } else {
            _lblJackpot1.setText("");
            _lblJackpot2.setText("");
        }
    }

    /**
     * Only the two grids get the load effect; the jackpot labels change without it.
     */
    private void fullLoadEffect() {
        Page.applyLoadEffect(_gridPrize);
        Page.applyLoadEffect(_gridLotto);
    }
}
