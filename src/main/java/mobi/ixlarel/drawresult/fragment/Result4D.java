/*
 * Shows one day's 4D result for a company in three grids: top prizes, specials and consolations.
 * Each grid is fed by a NumberAdapter over a slice of a single Draw's result list. onCreate first
 * builds the user's saved numbers, expanding permuted entries, and that list goes to all three
 * adapters when the view is created. onViewCreated binds the grids for the inherited _date.
 * loadData later refreshes them, in place for the same date or with a full reload and load effect
 * for a new one.
 */
package mobi.ixlarel.drawresult.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.ixlarel.drawresult.R;
import mobi.ixlarel.drawresult.object.Draw;
import mobi.ixlarel.drawresult.object.NumberAdapter;
import mobi.ixlarel.drawresult.object.Permutations;

public class Result4D extends BaseResult {

    private final String TYPE = "4d";

    GridView _gridPrize;
    GridView _gridSpecial;
    GridView _gridConsolation;

    /**
     * Filled only in onCreate and never cleared, so it reflects the saved set as it stood when
     * this fragment was created.
     */
    List<String> _myNumbers = new ArrayList<>();

    NumberAdapter _prizeAdapter;
    NumberAdapter _specialAdapter;
    NumberAdapter _consolationAdapter;

    public static Result4D newInstance(String date, String company) {
        Result4D f = new Result4D();
        Bundle args = new Bundle();
        args.putString("ARG_DATE", date);
        args.putString("ARG_COMPANY", company);
        f.setArguments(args);
        return f;
    }

    public Result4D() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(getContext());
        Set<String> myNumbers = sharedPreferences.getStringSet(MyNumbers.PREF_KEY_MY_NUMBERS, new HashSet<String>());
        String strNum;
        // Each entry is "number;isPermutation"
        for (String item : myNumbers) {
            // Boolean.parseBoolean is true only for "true" in any letter case, so any other flag
            // adds the number as typed. For example, "1234;false" adds just "1234", while
            // "1234;true" adds every string Permutations returns for "1234".
            strNum = item.split(";")[0];
            if (Boolean.parseBoolean(item.split(";")[1])) {
                Permutations prm = new Permutations(strNum);
                _myNumbers.addAll(prm.getResults());
            } else
                _myNumbers.add(strNum);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.result_4d, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridView gridHeader = view.findViewById(R.id.gridHeader);
        gridHeader.setAdapter(new NumberAdapter(getContext(),
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.prize_title))),
                NumberAdapter.Types.PRIZE_HEADER));
        _gridPrize = view.findViewById(R.id.gridPrize);
        _gridSpecial = view.findViewById(R.id.gridSpecial);
        _gridConsolation = view.findViewById(R.id.gridConsolation);

        Draw draw = _db.getDraw(_date, _company, TYPE);
        _prizeAdapter = new NumberAdapter(getContext(), getPrize(draw), NumberAdapter.Types.PRIZES, _myNumbers);
        _gridPrize.setAdapter(_prizeAdapter);
        _specialAdapter = new NumberAdapter(getContext(), getSpecials(draw), _myNumbers);
        _gridSpecial.setAdapter(_specialAdapter);
        _consolationAdapter = new NumberAdapter(getContext(), getConsolations(draw), _myNumbers);
        _gridConsolation.setAdapter(_consolationAdapter);
        // Only for the SG company, the whole page is hidden when no 4D draw exists for the date;
        // other companies keep showing placeholder dashes.
        if (_company.equals(Main.Companies.SG.name())) {
            getView().setVisibility(draw == null ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void loadData(String date) {
        Draw draw = _db.getDraw(date, _company, TYPE);
        // On the same date, the adapters take new data through update and _date stays. A new date
        // goes through reload, the SG visibility rule and the load effect, and _date is set last
        // so the next call for this date takes the update path.
        if (_date.equals(date)) {
            _prizeAdapter.update(getPrize(draw));

            _specialAdapter.update(getSpecials(draw));

            _consolationAdapter.update(getConsolations(draw));
        } else {
            _prizeAdapter.reload(getPrize(draw));

            _specialAdapter.reload(getSpecials(draw));

            _consolationAdapter.reload(getConsolations(draw));

            if (_company.equals(Main.Companies.SG.name())) {
                getView().setVisibility(draw == null ? View.GONE : View.VISIBLE);
            }
            fullLoadEffect();
            _date = date;
        }
    }

    /**
     * Slots 0 to 2 of the results are the top prizes, as a subList view on the draw's list. With
     * no draw or fewer than three results, the row shows three "----" placeholders.
     */
    private List<String> getPrize(Draw draw) {
        return draw != null && draw.getResults().size() >= 3
                ? draw.getResults().subList(0, 3)
                : new ArrayList<>(Collections.nCopies(3, "----"));
    }

    private List<String> getSpecials(Draw draw) {
        // Slots 3 to 15 give 13 specials, copied into a new ArrayList so the insert below leaves
        // the draw's own list alone. Each section checks its own size threshold, so a draw with 10
        // results shows real prizes but placeholder specials.
        List<String> specials = new ArrayList<>(draw != null && draw.getResults().size() >= 16
                ? draw.getResults().subList(3, 16)
                : new ArrayList<>(Collections.nCopies(13, "----")));
        // Empty cell in the grid layout
        specials.add(10, null);
        // After the insert the list holds 14 entries with null at index 10, and every later entry
        // moves one cell right.
        return specials;
    }

    private List<String> getConsolations(Draw draw) {
        // Slots 16 to 25 give ten consolation numbers; a draw with fewer than 26 results shows ten
        // "----" placeholders.
        return draw != null && draw.getResults().size() >= 26
                ? draw.getResults().subList(16, 26)
                : new ArrayList<>(Collections.nCopies(10, "----"));
    }

    private void fullLoadEffect() {
        Page.applyLoadEffect(_gridPrize);
        Page.applyLoadEffect(_gridSpecial);
        Page.applyLoadEffect(_gridConsolation);
    }
}
