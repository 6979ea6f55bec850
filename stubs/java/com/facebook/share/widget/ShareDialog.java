/*
 * Stand-in for Facebook share's ShareDialog: show hands on to Android's share chooser (link, quote
 * and hashtag as text), started for result with the registered request code.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public enum Mode { AUTOMATIC }

    private final Activity _activity;
    private int _requestCode;

    public ShareDialog(Activity activity) {
        _activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback, int requestCode) {
        _requestCode = requestCode;
        callbackManager.register(requestCode, callback);
    }

    /**
     * The mode is ignored here, whereas Facebook's ShareDialog uses it to pick how Facebook's own
     * share screen is shown.
     */
    public void show(ShareLinkContent content, Mode mode) {
        StringBuilder text = new StringBuilder();
        if (content.quote != null) text.append(content.quote).append('\n');
        if (content.contentUrl != null) text.append(content.contentUrl).append('\n');
        if (content.hashtag != null) text.append(content.hashtag.hashtag);
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text.toString().trim());
        _activity.startActivityForResult(Intent.createChooser(send, null), _requestCode);
    }
}
