/*
 * Lets the user type a number and lists the records Database.searchNumber returns for it, one row
 * per record with its date, company name and prize tier. Each press of the search button queries a
 * new Database with the text as typed and sets a fresh MyAdapter on the list, replacing any
 * earlier results. Each record is a String array in which index 0 is the date, index 1 a company
 * code and index 4 the prize position.
 */
package mobi.ixlarel.drawresult.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import mobi.ixlarel.drawresult.Database;
import mobi.ixlarel.drawresult.R;
import mobi.ixlarel.library.core.fragment.BaseFragment;

public class SearchNumber extends BaseFragment {
  EditText _txtNumber;
  Button _btnSearch;
  ListView _list;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.search_number_menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.search_number, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    _list = view.findViewById(R.id.list);
    _txtNumber = view.findViewById(R.id.txtNumber);
    _btnSearch = view.findViewById(R.id.btnSearch);

    _btnSearch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        _list.setAdapter(new MyAdapter(getContext(), new Database(getContext()).searchNumber(_txtNumber.getText().toString())));
      }
    });
  }

  /**
   * Raw ArrayAdapter over the search records. The list must hold String arrays, since getView
   * reads each entry of _records as a String[].
   */
  class MyAdapter extends ArrayAdapter {
    List<String[]> _records;

    public MyAdapter (Context context, List records) {
      super(context, 0, records);

      _records = records;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
      ViewHolder holder;

      // A row is inflated only when no recycled view is passed in. A recycled row carries its
      // ViewHolder in the tag, so the three label lookups happen once per row view.
      if (view == null) {
        LayoutInflater inflater  = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.search_number_row, null);

        holder = new ViewHolder();

        holder.lblDate = view.findViewById(R.id.lblDate);
        holder.lblCompany = view.findViewById(R.id.lblCompany);
        holder.lblPrize = view.findViewById(R.id.lblPrize);

        view.setTag(holder);
      }
      else
        holder = (ViewHolder) view.getTag();

      String[] data = _records.get(position);

      holder.lblDate.setText(data[0]);
      // The company code is lowercased and suffixed to find a string resource, so a code "XYZ"
      // needs a string named xyz_name.
      holder.lblCompany.setText(
          getResources().getIdentifier(data[1].toLowerCase() + "_name", "string", getContext().getPackageName()));

      // Index 4 must parse as an integer. Values 0 to 2 map to the top three prizes and 3 to 15 to
      // special, as the results page groups them. Anything else counts as consolation.
      int prize = Integer.parseInt(data[4]);
      String txtPrize = getString(R.string.consolation);
      if (prize == 0) txtPrize = getString(R.string.prize1);
      else if (prize == 1) txtPrize = getString(R.string.prize2);
      else if (prize == 2) txtPrize = getString(R.string.prize3);
      else if (prize > 2 && prize < 16) txtPrize = getString(R.string.special);

      holder.lblPrize.setText(txtPrize);

      return view;
    }

    /**
     * Holds the row's three labels so recycled rows skip findViewById.
     */
    private class ViewHolder {
      TextView lblDate;
      TextView lblCompany;
      TextView lblPrize;
    }
  }
}
