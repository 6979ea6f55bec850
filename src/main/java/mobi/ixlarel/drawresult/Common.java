package mobi.ixlarel.drawresult;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import mobi.ixlarel.library.core.util.Utils;

/**
 * App-wide links opened from the drawer: the app's store page and its Facebook page.
 */
public class Common {

    public static void openPlayStore(Context context) {
        Utils.openPlayStorePage(context);
    }

    public static void openFacebook(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.facebook_page_url)));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
