/*
 * Shows one day's 6D result for a company in four grids: top prizes, a text row beside them,
 * specials and consolations, all sliced from a single Draw's result list. onViewCreated fills the
 * header grid from the prize_title array, then binds the other grids for the inherited _date.
 * loadData refreshes them, updating in place for the same date or reloading with the load effect
 * for a new one. Unlike the 4D page, no saved numbers are passed to the adapters, and no company
 * hides the page.
 */
package mobi.ixlarel.drawresult.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mobi.ixlarel.drawresult.R;
import mobi.ixlarel.drawresult.object.Draw;
import mobi.ixlarel.drawresult.object.NumberAdapter;

public class ResultOtherDamacai extends BaseResult {

    private final String TYPE = "6d";

    GridView _gridPrize;
    GridView _gridPrizeText;
    GridView _gridSpecial;
    GridView _gridConsolation;

    NumberAdapter _prizeAdapter;
    NumberAdapter _prizeTextAdapter;
    NumberAdapter _specialAdapter;
    NumberAdapter _consolationAdapter;

    public static ResultOtherDamacai newInstance(String date, String company) {
        ResultOtherDamacai f = new ResultOtherDamacai();
        Bundle args = new Bundle();
        args.putString("ARG_DATE", date);
        args.putString("ARG_COMPANY", company);
        f.setArguments(args);
        return f;
    }

    public ResultOtherDamacai() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.result_other_damacai, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridView gridHeader = view.findViewById(R.id.gridHeader);
        gridHeader.setAdapter(new NumberAdapter(getContext(),
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.prize_title))),
                NumberAdapter.Types.PRIZE_HEADER));
        _gridPrize = view.findViewById(R.id.gridPrize);
        _gridPrizeText = view.findViewById(R.id.gridPrizeText);
        _gridSpecial = view.findViewById(R.id.gridSpecial);
        _gridConsolation = view.findViewById(R.id.gridConsolation);

        Draw draw = _db.getDraw(_date, _company, TYPE);
        _prizeAdapter = new NumberAdapter(getContext(), getPrize(draw), NumberAdapter.Types.PRIZES);

        _gridPrize.setAdapter(_prizeAdapter);

        _prizeTextAdapter = new NumberAdapter(getContext(), getPrizeText(draw), NumberAdapter.Types.PRIZE_TEXTS);
        _gridPrizeText.setAdapter(_prizeTextAdapter);

        _specialAdapter = new NumberAdapter(getContext(), getSpecials(draw));
        _gridSpecial.setAdapter(_specialAdapter);

        _consolationAdapter = new NumberAdapter(getContext(), getConsolations(draw));
        _gridConsolation.setAdapter(_consolationAdapter);
    }

    @Override
    public void loadData(String date) {
        Draw draw = _db.getDraw(date, _company, TYPE);
        // The same date updates all four adapters in place. A new date reloads them and runs the
        // load effect, and only then records the date, so a repeat call for it takes the update
        // path.
        if (_date.equals(date)) {
            _prizeAdapter.update(getPrize(draw));

            _prizeTextAdapter.update(getPrizeText(draw));

            _specialAdapter.update(getSpecials(draw));

            _consolationAdapter.update(getConsolations(draw));
        } else {
            _prizeAdapter.reload(getPrize(draw));

            _prizeTextAdapter.reload(getPrizeText(draw));

            _specialAdapter.reload(getSpecials(draw));

            _consolationAdapter.reload(getConsolations(draw));

            fullLoadEffect();
            _date = date;
        }
    }

    /**
     * Slots 0 to 2 are the top prizes, as a view on the draw's list; under three results the row
     * shows "--- ---" three times.
     */
    private List<String> getPrize(Draw draw) {
        return draw != null && draw.getResults().size() >= 3
                ? draw.getResults().subList(0, 3)
                : new ArrayList<>(Collections.nCopies(3, "--- ---"));
    }

    /**
     * Slots 3 to 5 fill the text row; a draw with fewer than six results gets three "-"
     * placeholders even when its prizes are real.
     */
    private List<String> getPrizeText(Draw draw) {
        return draw != null && draw.getResults().size() >= 6
                ? draw.getResults().subList(3, 6)
                : new ArrayList<>(Collections.nCopies(3, "-"));
    }

    private List<String> getSpecials(Draw draw) {
        // Slots 6 to 15 give ten specials, copied so the null insert below stays off the draw's
        // list. The result has 11 entries with the gap at index 8.
        List<String> specials = new ArrayList<>(draw != null && draw.getResults().size() >= 16
                ? draw.getResults().subList(6, 16)
                : new ArrayList<>(Collections.nCopies(10, "--- ---")));
        // Empty cell in the grid layout
        specials.add(8, null);
        return specials;
    }

    private List<String> getConsolations(Draw draw) {
        // Slots 16 to 25, copied and padded the same way as the specials: 11 entries, with the gap
        // at index 8.
        List<String> consolations = new ArrayList<>(draw != null && draw.getResults().size() >= 26
                ? draw.getResults().subList(16, 26)
                : new ArrayList<>(Collections.nCopies(10, "--- ---")));
        // Empty cell in the grid layout
        consolations.add(8, null);
        return consolations;
    }

    /**
     * Unlike the 4D page, the text row also gets the load effect, so all four result grids animate
     * on a date change.
     */
    private void fullLoadEffect() {
        Page.applyLoadEffect(_gridPrize);
        Page.applyLoadEffect(_gridPrizeText);
        Page.applyLoadEffect(_gridSpecial);
        Page.applyLoadEffect(_gridConsolation);
    }
}
