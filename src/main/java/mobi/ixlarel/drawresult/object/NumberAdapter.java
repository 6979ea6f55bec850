package mobi.ixlarel.drawresult.object;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.ixlarel.drawresult.R;

/**
 * Number adapter.
 * Handling data for number list.
 */
public class NumberAdapter extends ArrayAdapter<String>
{
    /**
     * getView reads _numbers. _backupNumbers is the previous list that update compares against.
     */
    List<String> _numbers;
    List<String> _backupNumbers;
    List<String> _myNumbers;
    List<Integer> _changePositions = new ArrayList<>();
    LayoutInflater _inflater;
    Types _type;

    /**
     * Mapping number.
     *
     * @param context
     * @param numbers
     * @param type
     * @param myNumbers If this is null, all will be colored as normal text.
     */
    public NumberAdapter(Context context, List numbers, Types type, List<String> myNumbers)
    {
        // getCount comes from the list given to super. update and reload only swap _numbers, so
        // new lists must be at least that long.
        super(context, 0, numbers);

        _inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _numbers = numbers;
        // A copy, so in-place changes to numbers do not move the baseline used for change
        // detection.
        _backupNumbers = new ArrayList<>(numbers);
        _type = type;
        _myNumbers = myNumbers;
    }

    public NumberAdapter(Context context, List numbers)
    {
        this(context, numbers, null, null);
    }

    public NumberAdapter(Context context, List numbers, Types type)
    {

        this(context, numbers, type, null);
    }

    public NumberAdapter(Context context, List numbers, List<String> myNumbers)
    {

        this(context, numbers, null, myNumbers);
    }

    /**
     * Update the data for list view.
     * Marks the positions whose previous non-null value differs from the new one.
     */
    public void update(List<String> numbers)
    {
        // Clear change positions list first.
        _changePositions.clear();

        // Update the new data.
        _numbers = numbers;

        // Check for the position that will be changed.
        for (int position = 0; position < _backupNumbers.size(); ++position)
        {
            // Add postion to change list.
            if (_backupNumbers.get(position) != null)
            {
                // The new list needs at least as many items as the backup, or get throws
                // IndexOutOfBoundsException. Old null entries are never marked. A new null against
                // an old value is marked.
                if (!_backupNumbers.get(position).equals(_numbers.get(position)))
                {
                    _changePositions.add(position);
                }
            }
        }

        // Backup the data.
        _backupNumbers = new ArrayList<>(_numbers);

        // Update all data and animation data.
        notifyDataSetChanged();
    }

    /**
     * Replaces the data without change marks and without refreshing the backup. The next update
     * still compares against the list from before reload.
     */
    public void reload(List<String> numbers)
    {
        // Clear change positions list first.
        _changePositions.clear();

        // Update the new data.
        _numbers = numbers;

        // Update all data and animation data.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A fresh view per row, so no colour or animation from a recycled row carries over.
        View view = _inflater.inflate(R.layout.result_number_item, null);
        TextView lblNumber = view.findViewById(R.id.lblNumber);

        String number = _numbers.get(position);
        lblNumber.setText(number);

        if (number == null)
        {
            // A type branch below may set the background again.
            lblNumber.setBackgroundColor(0);
        }

        // A null type, from the shorter constructors, keeps the layout's default style.
        if (_type == Types.PRIZE_HEADER)
        {
            lblNumber.setBackgroundResource(R.color.game_prize_title_bg);
            lblNumber.setTextColor(Color.WHITE);
        }
        else if (_type == Types.PRIZES)
        {
            lblNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            lblNumber.setTypeface(null, Typeface.BOLD);
        }
        else if (_type == Types.PRIZE_TEXTS)
        {
            lblNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            lblNumber.setTypeface(null, Typeface.BOLD);
            lblNumber.setTextColor(Color.WHITE);
            lblNumber.setBackgroundColor(Color.parseColor("#ff5722"));
        }

        // Check change position.
        if (_changePositions.contains(position))
        {
            // Fades in over 1 s after 20 ms, reversing twice: in, out, in, about 3 s, ending fully
            // visible.
            Animation anim = new AlphaAnimation(0f, 1);
            anim.setDuration(1000);
            anim.setStartOffset(20);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(2);
            lblNumber.setAnimation(anim);
        }

        // Check my numbers.
        if (_myNumbers != null)
        {
            // Runs after the change animation, so a matching number gets the endless blink
            // instead. Red text overrides any colour set above.
            if (_myNumbers.contains(number))
            {
                lblNumber.setTextColor(Color.RED);
                Animation anim = new AlphaAnimation(0f, 1);
                anim.setDuration(1000);
                anim.setStartOffset(20);
                anim.setRepeatMode(Animation.REVERSE);
                anim.setRepeatCount(Animation.INFINITE);
                lblNumber.setAnimation(anim);
            }
        }

        return view;
    }


    /**
     * Number item types.
     */
    public enum Types
    {
        PRIZE_HEADER, PRIZES, PRIZE_TEXTS
    }
}
