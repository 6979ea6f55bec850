/*
 * Lists every Main.Companies value with its logo, name and a checkbox. Ticking or unticking the
 * box subscribes to or removes two Messaging topics for that company, one for the start and one
 * for the finish of its 4D draw. Each row's checked state is read from the default
 * SharedPreferences under PREF_KEY_REMINDER plus the company name. The click handler changes only
 * the topic subscriptions and does not write that preference.
 */
package mobi.ixlarel.drawresult.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import mobi.ixlarel.drawresult.Messaging;
import mobi.ixlarel.drawresult.R;
import mobi.ixlarel.library.core.fragment.BaseFragment;

public class Reminders extends BaseFragment {
  /**
   * Topic names join the company name with these suffixes; for example, company ABC uses
   * ABC_4D_START and ABC_4D_FINISH.
   */
  static public String START_4D_TOPIC    = "_4D_START";
  static public String FINISH_4D_TOPIC   = "_4D_FINISH";
  /**
   * Prefix of the per-company boolean read when a row is bound; for example, company ABC uses
   * PREF_KEY_REMINDER_ABC.
   */
  static public String PREF_KEY_REMINDER = "PREF_KEY_REMINDER_";
  ListView             _list;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.reminder_menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.reminder, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    _list = view.findViewById(R.id.list);
    _list.setAdapter(new MyAdapter(getContext(), Main.Companies.values()));
  }

  /**
   * Adapter over the company array that recycles row views, keeping their child views in a
   * ViewHolder stored in the row tag.
   */
  class MyAdapter extends ArrayAdapter {
    private Context       _context;
    private Main.Companies[]   _list;

    public MyAdapter(Context context, Main.Companies[] list) {
      super(context, 0, list);
      this._context   = context;
      this._list      = list;
    }

    @SuppressLint("DiscouragedApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      View       rowView = convertView;

      // A new row looks up its views once and gets one click listener. Recycled rows reuse both,
      // so anything tied to a position must be set after this branch.
      if (rowView == null) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView           = inflater.inflate(R.layout.reminder_row, null);

        holder            = new ViewHolder();
        holder.imgIcon    = rowView.findViewById(R.id.imgIcon);
        holder.lblName    = rowView.findViewById(R.id.lblName);
        holder.chk        = rowView.findViewById(R.id.chk);
        holder.chk.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // When onClick runs, the checkbox has already toggled, so checked means the user just
            // turned the reminder on.
            boolean  checked     = ((CheckBox) view).isChecked();
            // Rows are recycled, so the current position is kept in the checkbox tag
            String   companyName = _list[(Integer) view.getTag()].name();
            String   topicStart  = companyName + START_4D_TOPIC;
            String   topicFinish = companyName + FINISH_4D_TOPIC;
            if (checked) {
              Messaging.subscribe(_context, topicStart);
              Messaging.subscribe(_context, topicFinish);
            } else {
              Messaging.remove(_context, topicStart);
              Messaging.remove(_context, topicFinish);
            }
          }
        });

        rowView.setTag(holder);
      } else {
        holder = (ViewHolder) rowView.getTag();
      }
      // The tag is refreshed on every bind so the shared listener acts on the company this row now
      // shows, not the one it was created for.
      holder.chk.setTag(position);

      Main.Companies   company = _list[position];
      // The display name comes from a string resource looked up by name; for example, company ABC
      // uses abc_name.
      holder.lblName.setText(getResources().getIdentifier(company.name().toLowerCase() + "_name", "string", getContext().getPackageName()));
      holder.imgIcon.setImageResource(_context.getResources().getIdentifier("logo_" + company.name().toLowerCase(), "drawable", _context.getPackageName()));

      // Remember user reminder state
      final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
      // setChecked does not fire the click listener, so restoring the state while binding neither
      // subscribes nor removes any topic.
      holder.chk.setChecked(preferences.getBoolean(PREF_KEY_REMINDER + company.name(), false));

      return rowView;
    }

    private class ViewHolder {
      ImageView   imgIcon;
      TextView    lblName;
      CheckBox    chk;
    }
  }
}
