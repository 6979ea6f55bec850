/*
 * Shows a two-step dialog that first asks whether the user likes the app and then asks for a store
 * rating, timed by a timestamp stored under one preference key. On the first call, startWhenNeeded
 * only records the current time. After that it shows the dialog once the number of elapsed whole
 * days exceeds a configured resource value, and it restamps the time each time it shows. Declining
 * at step one, or agreeing to rate at step two, stores Long.MAX_VALUE. That start time lies in the
 * future, so the elapsed days stay 0 and the dialog does not come back.
 */
package mobi.ixlarel.library.core.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.preference.PreferenceManager;

import java.util.Date;

import mobi.ixlarel.library.core.R;

public class RatingDialog extends AppCompatDialogFragment
{
    public static final String PREF_KEY_RATING_DIALOG_DATE = "PREF_KEY_RATING_DIALOG_DATE";

    /**
     * Becomes true after the positive button is pressed at step one; it switches what both buttons
     * mean.
     */
    private boolean _secondStep;

    public static boolean startWhenNeeded(AppCompatActivity activity)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        Date lastDate = new Date(prefs.getLong(RatingDialog.PREF_KEY_RATING_DIALOG_DATE, 0));
        // Shows the dialog only when strictly more days have passed than the resource value; with
        // a value of 3, four elapsed days pass and three do not. The resource must parse as an
        // integer.
        if (lastDate.getTime() == 0 || DateTime.getElapsedTime(lastDate).day > Integer.valueOf(activity.getString(R.string.rating_dialog_days)))
        {
            // 更新日期
            PreferenceManager
                    .getDefaultSharedPreferences(activity)
                    .edit()
                    .putLong(RatingDialog.PREF_KEY_RATING_DIALOG_DATE, new Date().getTime())
                    .apply();
            if (lastDate.getTime() != 0)
            {
                // 第一次安装不显示
                RatingDialog dialog = new RatingDialog();
                dialog.show(activity.getSupportFragmentManager(), null);
                return true;
            }
        }
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder
                .setTitle(R.string.app_name)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(R.string.rating_dialog_q1)
                .setPositiveButton(R.string.rating_dialog_yes, null)
                .setNegativeButton(R.string.rating_dialog_no, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // At step two this button reads "later" and only dismisses the dialog,
                        // leaving the stored date as it is, so the dialog can appear again after
                        // the day limit.
                        if (!_secondStep)
                        {
                            neverRatingAgain(getContext());
                        }
                    }
                });

        final AlertDialog dialog = builder.create();
        // The dialog's buttons exist only once it is shown, so they are looked up in the show
        // callback.
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dlg)
            {
                AlertDialog ad = (AlertDialog) dlg;

                final Button btnPositive = ad.getButton(AlertDialog.BUTTON_POSITIVE);
                final Button btnNegative = ad.getButton(AlertDialog.BUTTON_NEGATIVE);

                btnPositive.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (!_secondStep)
                        {
                            dialog.setMessage(getString(R.string.rating_dialog_q2));
                            btnPositive.setText(R.string.rating_dialog_ok);
                            btnNegative.setText(R.string.rating_dialog_later);

                            _secondStep = true;
                        }
                        else
                        {
                            dialog.dismiss();

                            // Agreeing to rate stops all future prompts and then opens the app's
                            // store page.
                            neverRatingAgain(getContext());
                            Utils.openPlayStorePage(getContext());
                        }
                    }
                });
            }
        });

        return dialog;
    }

    private void neverRatingAgain(Context context)
    {
        // 更新日期，不再提示
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putLong(RatingDialog.PREF_KEY_RATING_DIALOG_DATE, new Date(Long.MAX_VALUE).getTime())
                .apply();
    }
}
