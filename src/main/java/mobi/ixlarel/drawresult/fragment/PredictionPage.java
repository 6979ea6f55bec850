/*
 * Builds one company's prediction page from stored 4D draw results: a grid of five ranked digits,
 * a grid of two repeated digits and one highlighted digit. onCreate opens the Database, loads the
 * result dates and caps how many of them are scanned. onViewCreated then tallies digits over those
 * draws, and sortByValue turns each tally into a LinkedHashMap ordered by ascending count. The
 * first keys of those ordered maps pick the ball_<digit> drawables shown through the two inner
 * adapters.
 */
package mobi.ixlarel.drawresult.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.ixlarel.drawresult.App;
import mobi.ixlarel.drawresult.Database;
import mobi.ixlarel.drawresult.R;
import mobi.ixlarel.drawresult.object.Draw;

public class PredictionPage extends Fragment {
  final public static String ARG_COMPANY   = "ARG_COMPANY";
  final public static String ARG_BIG_DATA  = "ARG_BIG_DATA";

  String        _company;
  boolean       _isBigData;
  GridView      _gridTop5;
  GridView      _gridDouble;
  Database      _db;
  List<String>  _dates;
  int           _totalDraws;

  public static PredictionPage newInstance(String company, boolean isBigData) {
    PredictionPage        fragment = new PredictionPage();
    Bundle bundle   = new Bundle();

    bundle.putString(ARG_COMPANY, company);
    bundle.putBoolean(ARG_BIG_DATA, isBigData);
    fragment.setArguments(bundle);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    _company     = getArguments().getString(ARG_COMPANY);
    _isBigData      = getArguments().getBoolean(ARG_BIG_DATA);
    _db          = new Database(getContext());
    _dates       = _db.getResultDates();
    // Only the first _totalDraws dates from getResultDates are scanned. Big-data pages take up to
    // App.TOTAL_INIT_DOWNLOAD_RESULTS and other pages half of it, using integer division. For
    // example, with a limit of 100 and 80 stored dates, the big page scans 80 and the small page
    // 50.
    if (_isBigData) {
      _totalDraws  = _dates.size() < App.TOTAL_INIT_DOWNLOAD_RESULTS ? _dates.size() : App.TOTAL_INIT_DOWNLOAD_RESULTS;
    } else {
      _totalDraws  = _dates.size() < App.TOTAL_INIT_DOWNLOAD_RESULTS / 2 ? _dates.size() : App.TOTAL_INIT_DOWNLOAD_RESULTS / 2;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.prediction_page, container, false);
  }

  @SuppressLint("DiscouragedApi")
  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (_isBigData) {
      // Big-data pages get a per-company background color; for example, a company named ABC
      // resolves prediction_abc_bg.
      int colorId = getResources().getIdentifier("prediction_" + _company.toLowerCase() + "_bg", "color", getContext().getPackageName());
      view.setBackgroundResource(colorId);
    }

    _gridTop5 = view.findViewById(R.id.gridTop5);
    HashMap<String, Float> top5Score = getScoreNumberResult(Main.Companies.valueOf(_company));
    // The score map runs from fewest occurrences to most, so these are the five least frequent
    // digits, ranked #1 to #5. subList(0, 5) throws if the scanned draws contain fewer than five
    // distinct digits.
    List<String> top5        = (new ArrayList<>(top5Score.keySet())).subList(0, 5);
    _gridTop5.setAdapter(new Top5Score(getContext(), top5, top5Score));

    _gridDouble = view.findViewById(R.id.gridDouble);
    HashMap<String, Float> doubleScoreSorted = getScoreDoubleNumberResult(Main.Companies.valueOf(_company));
    // The map is ordered by ascending count, so these are the two repeated digits counted least
    // often. subList throws if fewer than two distinct digits ever repeated.
    List<String>           doubleScore       = (new ArrayList<>(doubleScoreSorted.keySet())).subList(0, 2);
    _gridDouble.setAdapter(new DoubleScore(getContext(), doubleScore));

    // This tally counts only the first three results of each draw, digit by digit, the same way
    // getScoreNumberResult counts.
    HashMap<String, Float> threeScore = new HashMap<>();
    for (int i = 0; i < _totalDraws; ++i) {
      Draw draw = _db.getDraw(_dates.get(i), _company, "4d");
      if (draw != null) {
        List<String> results = draw.getResults();
        // subList(0, 3) needs each draw to hold at least three results; results equal to "----"
        // add nothing.
        for (String result: results.subList(0, 3)) {
          if (!result.equals("----"))
          for (char c: result.toCharArray()) {
            threeScore.put(String.valueOf(c), (threeScore.get(String.valueOf(c)) == null ? 1f : 1f + threeScore.get(String.valueOf(c))));
          }
        }
      }
    }
    // The single key kept is the least frequent digit among those top results. For example, counts
    // {1:4, 7:2, 9:6} give 7. An empty tally makes subList throw.
    List<String> highestThree = (new ArrayList<>(sortByValue(threeScore).keySet())).subList(0, 1);
    int    resId      = getResources().getIdentifier("ball_" + highestThree.get(0), "drawable", getContext().getPackageName());
    ImageView img     = view.findViewById(R.id.imgTopNumber);
    img.setImageResource(resId);
  }

  /**
   * Counts every digit of every result that is not "----" across the scanned draws, then rewrites
   * each count in place as 100 - count / 184 * 100. For example, 46 occurrences give 75 and 184
   * give 0; counts above 184 go negative. Overwriting existing keys keeps the LinkedHashMap's
   * ascending-count order, so the returned map runs from the highest score to the lowest.
   */
  private HashMap<String, Float> getScoreNumberResult(Main.Companies company) {
    HashMap<String, Float> map = new HashMap<>();
    for (int i = 0; i < _totalDraws; ++i) {
      
      Draw draw = _db.getDraw(_dates.get(i), company.name(), "4d");
      if (draw != null) {
        List<String> results = draw.getResults();
        for (String result: results) {
          if (!result.equals("----"))
          for (char c: result.toCharArray()) {
            map.put(String.valueOf(c), (map.get(String.valueOf(c)) == null ? 1f : 1f + map.get(String.valueOf(c))));
          }
        }
      }
    }

    HashMap<String, Float> sortedMap = sortByValue(map);
    // Warmer is low point, colder is high point
    for (String n: sortedMap.keySet()) {
      // Get occurrence count
      float    curValue = sortedMap.get(n);
      // Then minus max of 184 of occurrences and Normalize to 100 max
      float    value    = 100f - (curValue / 184f * 100f);
      sortedMap.put(n, value);
    }
    return sortedMap;
  }

  /**
   * For each result, counts the digit of its first run of two or more equal adjacent characters.
   * For example, 1334 adds one to 3, 5557 adds one to 5 and 1234 adds nothing. 1122 counts only 1,
   * because find() stops at the first match. The map comes back in ascending count order.
   */
  private HashMap<String, Float> getScoreDoubleNumberResult(Main.Companies company) {
    HashMap<String, Float> map = new HashMap<>();
    for (int i = 0; i < _totalDraws; ++i) {
      
      Draw draw = _db.getDraw(_dates.get(i), company.name(), "4d");
      if (draw != null) {
        List<String> results = draw.getResults();
        for (String result: results) {
          if (!result.equals("----")) {
            Pattern duplicates = Pattern.compile("(.)\\1+");
            Matcher m          = duplicates.matcher(result);
            if (m.find()) {
              String dup = m.group(1);
              map.put(dup, (map.get(dup) == null ? 1f : 1f + map.get(dup)));

            }
          }
        }
      }
    }

    return sortByValue(map);
  }

  /**
   * Sorts the entries by ascending value with a stable sort, so tied values keep their HashMap
   * iteration order. It then copies them into a LinkedHashMap whose insertion order carries the
   * ranking. Callers depend on keySet iterating in this order, even though the declared type is
   * HashMap.
   */
  private HashMap<String, Float> sortByValue(HashMap<String, Float> map) {
    // Create a list from elements of HashMap
    List<Map.Entry<String, Float>> list =
        new LinkedList<>(map.entrySet());

    // Sort the list
    Collections.sort(list, new Comparator<Map.Entry<String, Float>>() {
      public int compare(Map.Entry<String, Float> o1,
                         Map.Entry<String, Float> o2)
      {
        return (o1.getValue()).compareTo(o2.getValue());
      }
    });

    // put data from sorted list to hashmap
    HashMap<String, Float> sortedMap = new LinkedHashMap<>();
    for (Map.Entry<String, Float> entry : list) {
      sortedMap.put(entry.getKey(), entry.getValue());
    }
    return sortedMap;
  }

  /**
   * Grid adapter for the five-digit row. Each cell shows the ball drawable for its digit and a
   * rank label, #1 to #5, taken from its position.
   */
  @SuppressLint("DiscouragedApi")
  class Top5Score extends ArrayAdapter {
    List<String>             list;
    HashMap<String, Float> data;

    public Top5Score(Context context, List<String> list, HashMap<String, Float> data) {
      super(context, 0, list);
      this.list = list;
      this.data = data;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View           view     = inflater.inflate(R.layout.prediction_page_item_top5, null);

      int            resId    = getResources().getIdentifier("ball_" + list.get(position), "drawable", getContext().getPackageName());
      ImageView img      = view.findViewById(R.id.imgNumber);
      img.setImageResource(resId);

      TextView lblPercentage = view.findViewById(R.id.lblPercentage);
      lblPercentage.setText(String.format("#%d", (position+1)));
      return view;
    }
  }

  /**
   * Grid adapter for the repeated-digit row. Each cell shows the same digit ball twice to depict
   * the pair, with a rank label taken from its position.
   */
  @SuppressLint("DiscouragedApi")
  class DoubleScore extends ArrayAdapter {
    List<String>             list;

    public DoubleScore(Context context, List<String> list) {
      super(context, 0, list);
      this.list = list;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View           view     = inflater.inflate(R.layout.prediction_page_item_double, null);

      int            resId    = getResources().getIdentifier("ball_" + list.get(position), "drawable", getContext().getPackageName());
      ImageView imgA     = view.findViewById(R.id.imgNumberA);
      imgA.setImageResource(resId);
      ImageView imgB     = view.findViewById(R.id.imgNumberB);
      imgB.setImageResource(resId);

      TextView lblPercentage = view.findViewById(R.id.lblPercentage);
      lblPercentage.setText(String.format("#%d", (position+1)));
      return view;
    }
  }
}
