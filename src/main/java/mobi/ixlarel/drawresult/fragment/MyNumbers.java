/*
 * Keeps a list of four-character numbers, each with a combination flag, in default preferences as
 * a string set of "number;flag" entries. onCreate loads the entries into _myNumbers, which the
 * list adapter displays directly. Adding and deleting both edit that list, rewrite the whole set
 * through save, then notify the adapter. The add button is enabled only while the input holds
 * exactly four characters.
 */
package mobi.ixlarel.drawresult.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.ixlarel.drawresult.R;
import mobi.ixlarel.drawresult.object.MyNumber;
import mobi.ixlarel.library.core.fragment.BaseFragment;

public class MyNumbers extends BaseFragment {
    EditText _txtNumber;
    CheckBox _chkCombination;
    ImageButton _btnAdd;
    List<MyNumber> _myNumbers = new ArrayList<>();
    MyAdapter _myAdapter;
    ListView _myNumberList;
    /**
     * Entries look like "1234;true": the number, then the combination flag.
     */
    public static final String PREF_KEY_MY_NUMBERS = "PREF_KEY_MY_NUMBERS";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_numbers_menu);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // An empty default set leaves the list empty on first use.
        Set<String> myNumbers = preferences.getStringSet(PREF_KEY_MY_NUMBERS, new HashSet<>());
        for (String myNumber : myNumbers) {
            // Split on ";": values[0] is the number, values[1] the flag. List order follows the
            // set's iteration order, not the order added.
            String[] values = myNumber.split(";");
            _myNumbers.add(new MyNumber(values[0], Boolean.parseBoolean(values[1])));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_numbers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _txtNumber = view.findViewById(R.id.txtNumber);
        _chkCombination = view.findViewById(R.id.chkCombination);
        _btnAdd = view.findViewById(R.id.btnAdd);

        _btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the number is compared, so "1234" cannot be added twice even with a
                // different combination flag.
                if (checkDuplicate(_txtNumber.getText().toString())) {
                    Toast.makeText(getContext(), R.string.my_numbers_duplicated, Toast.LENGTH_LONG).show();
                } else {
                    _myNumbers.add(new MyNumber(_txtNumber.getText().toString(), _chkCombination.isChecked()));
                    save();
                    _myAdapter.notifyDataSetChanged();
                    // Clearing the text fires afterTextChanged, which disables the button again.
                    _txtNumber.setText("");
                }
            }
        });
        _txtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts characters only, whatever the keyboard type allows.
                if (_txtNumber.getText().length() == 4) {
                    _btnAdd.clearColorFilter();
                    _btnAdd.setEnabled(true);
                } else {
                    _btnAdd.setColorFilter(Color.LTGRAY);
                    _btnAdd.setEnabled(false);
                }
            }
        });

        _myAdapter = new MyAdapter(getContext(), _myNumbers);
        _myNumberList = view.findViewById(R.id.myNumberList);
        _myNumberList.setAdapter(_myAdapter);

        // The watcher runs only on changes, so the initial disabled state is set here.
        _btnAdd.setColorFilter(Color.LTGRAY);
        _btnAdd.setEnabled(false);
        _txtNumber.requestFocus();
    }

    /**
     * Linear scan with exact string equality, stopping at the first match.
     */
    private boolean checkDuplicate(String number) {
        boolean duplicated = false;
        for (MyNumber myNumber : _myNumbers) {
            if (myNumber.getNumber().equals(number)) {
                duplicated = true;
                break;
            }
        }
        return duplicated;
    }

    /**
     * Builds a fresh set from the whole list on each call; since numbers are unique, no two
     * entries collapse. apply writes asynchronously.
     */
    private void save() {
        Set<String> myNumbers = new HashSet<>();
        for (MyNumber myNumber : _myNumbers)
            myNumbers.add(myNumber.getNumber() + ";" + myNumber.isCombination());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        preferences.edit().putStringSet(PREF_KEY_MY_NUMBERS, myNumbers).apply();
    }

    /**
     * Backed by the same _myNumbers list, so every list edit must be followed by
     * notifyDataSetChanged.
     */
    class MyAdapter extends ArrayAdapter {

        public MyAdapter(Context context, List<MyNumber> myNumbers) {
            // Resource id 0 is unused because getView inflates its own row.
            super(context, 0, myNumbers);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.my_numbers_row, null);
                holder = new ViewHolder();
                holder.lblNumber = row.findViewById(R.id.lblNumber);
                holder.imgCombination = row.findViewById(R.id.imgCombination);
                holder.imgDelete = row.findViewById(R.id.imgDelete);
                holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the row may be recycled, so the current position is kept in the tag
                        _myNumbers.remove(_myNumbers.get((Integer) v.getTag()));
                        save();
                        _myAdapter.notifyDataSetChanged();
                    }
                });
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            // Set on every bind, not only on creation, so a recycled row's delete button removes
            // the item now shown.
            holder.imgDelete.setTag(position);

            MyNumber myNumber = _myNumbers.get(position);
            holder.lblNumber.setText(myNumber.getNumber());
            // INVISIBLE keeps the icon's space so rows stay aligned.
            holder.imgCombination.setVisibility(myNumber.isCombination() ? View.VISIBLE : View.INVISIBLE);

            return row;
        }

        private class ViewHolder {
            TextView lblNumber;
            ImageView imgCombination, imgDelete;
        }
    }
}
