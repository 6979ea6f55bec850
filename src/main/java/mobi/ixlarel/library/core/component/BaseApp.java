/*
 * Initializes shared app state once per process: the context in Utils, the debug flag, and, when
 * the subclass enables billing, the purchased items.
 */
package mobi.ixlarel.library.core.component;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import mobi.ixlarel.library.core.object.Billing;
import mobi.ixlarel.library.core.util.Utils;

public abstract class BaseApp extends Application implements Billing.BillingUsage {

    public static boolean isDebug;

    @Override
    public void onCreate() {

        super.onCreate();

        Utils.AppContext = getApplicationContext();

        // True only when the manifest marks the app debuggable.
        isDebug = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        if (isBillingEnabled()) {

            Billing.BILLING_ENABLED = true;
            Billing.loadPurchasedItems(this);
        }
    }
}
