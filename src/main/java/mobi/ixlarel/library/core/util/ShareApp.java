/*
 * Prompts the user now and then to share the app through the Facebook share dialog, storing the
 * time of the last prompt under its own preference key. promptWhenNeeded only records the time on
 * its first run. Later, once more than the configured number of days has passed, it shows an
 * indefinite snackbar whose OK action calls start. start builds a link and shows the share dialog;
 * a successful share stores Long.MAX_VALUE, which stops further prompts. The callback manager is
 * created only in start, so getCallbackManager returns null until start has run.
 */
package mobi.ixlarel.library.core.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.snackbar.Snackbar;

import java.util.Date;

import mobi.ixlarel.library.core.R;

public class ShareApp
{
    CallbackManager _callbackManager;
    SharedPreferences _prefs;
    Activity _activity;

    /**
     * Request code that the share dialog's callback is registered under.
     */
    public static final int REQ_CODE = 1218;
    public static final String PREF_KEY_SHARE_APP_DATE = "PREF_KEY_SHARE_APP_DATE";

    public CallbackManager getCallbackManager()
    {
        return _callbackManager;
    }

    public ShareApp(Activity activity)
    {
        _activity = activity;
        _prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    public void promptWhenNeeded(String message)
    {
        Date lastDate = new Date(_prefs.getLong(PREF_KEY_SHARE_APP_DATE, 0));
        // Uses the same rule as the rating dialog: no stored date, or strictly more elapsed whole
        // days than the resource value.
        if (lastDate.getTime() == 0 || DateTime.getElapsedTime(lastDate).day > Integer.valueOf(_activity.getString(R.string.share_app_prompt_days)))
        {
            // 更新日期
            _prefs.edit().putLong(PREF_KEY_SHARE_APP_DATE, new Date().getTime()).apply();

            if (lastDate.getTime() != 0)
            {
                // 第一次安装不显示
                Snackbar.make(_activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE)
                        .setAction("OK", new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view) {
                                start();
                            }
                        }).show();
            }
        }
    }

    public void start()
    {
        // The app name and description are percent-encoded, so spaces or ampersands in them cannot
        // break the query string.
        String shareUrl = String.format(
            "https://%s.web.app/share_app?title=%s&desc=%s",
            _activity.getString(R.string.share_app_subdomain),
            Uri.encode(_activity.getString(R.string.app_name)),
            Uri.encode(_activity.getString(R.string.share_app_desc))
        );

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareUrl))
                .setQuote(_activity.getString(R.string.share_app_slogon))
                .setShareHashtag(new ShareHashtag.Builder().setHashtag(String.format("%s\n#%s", _activity.getString(R.string.share_app_text),  _activity.getString(R.string.share_app_hashtag))).build())
                .build();

        ShareDialog shareDialog = new ShareDialog(_activity);
        // Each call creates a new manager and replaces any earlier one.
        _callbackManager = CallbackManager.Factory.create();
        shareDialog.registerCallback(
                _callbackManager,
                new FacebookCallback<Sharer.Result>()
                {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Utils.log(this);
                        // Only a successful share stops further prompts; a cancel or an error is
                        // just logged, and prompting continues on schedule.
                        _prefs.edit().putLong(PREF_KEY_SHARE_APP_DATE, new Date(Long.MAX_VALUE).getTime()).apply();
                    }

                    @Override
                    public void onCancel() {
                        Utils.log(this);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Utils.log(this);
                    }
                },
                REQ_CODE
        );
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }
}
