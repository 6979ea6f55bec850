/*
 * Lists the dates that have stored results, read from the database, with each date shown with its
 * weekday. Tapping a row asks the parent Main fragment to load that date, so this list must be
 * hosted inside Main. refresh re-reads the dates and installs a new adapter, and scrollToTop jumps
 * back to the first row.
 */
package mobi.ixlarel.drawresult.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import java.util.Date;
import java.util.List;

import mobi.ixlarel.drawresult.Database;
import mobi.ixlarel.drawresult.R;
import mobi.ixlarel.library.core.util.DateTime;

public class PastDateList extends ListFragment {

    MyAdapter _adapter;
    Database _db;

    /**
     * Date strings in Main.DATE_FORMAT; the adapter and the click handler both index into this
     * same list.
     */
    List<String> _dates;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _db = new Database(getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _dates = _db.getResultDates();

        setListAdapter(_adapter = new MyAdapter(getContext(), _dates));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        ((Main) getParentFragment()).loadData(_dates.get(position));
    }

    /**
     * Raw adapter over the date strings; resource id 0 is passed because getView inflates its own
     * row layout.
     */
    class MyAdapter extends ArrayAdapter {

        public MyAdapter(@NonNull Context context, @NonNull List objects) {
            super(context, 0, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and their label cached in the tag; recycled rows reuse it.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.past_date_row, null);

                viewHolder = new ViewHolder();
                viewHolder.lblDate = convertView.findViewById(R.id.lblDate);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Reads from the outer _dates, the same list passed to this adapter, so both show the
            // same order.
            Date date = DateTime.toDate(_dates.get(position), Main.DATE_FORMAT);
            viewHolder.lblDate.setText(DateTime.toString(date, Main.DATE_FORMAT + " (EE)"));

            return convertView;
        }

        private class ViewHolder {
            TextView lblDate;
        }
    }

    /**
     * A new adapter over the re-read list keeps _dates and the displayed rows on the same list for
     * click lookups.
     */
    public void refresh() {
        _dates = _db.getResultDates();
        setListAdapter(_adapter = new MyAdapter(getContext(), _dates));
    }

    public void scrollToTop() {
        // Selects the first row after any header views, which scrolls it into view.
        getListView().setSelectionAfterHeaderView();
    }
}
