/*
 * Runs once when the application process starts: after the base class setup it initializes the
 * Audience Network and Mobile Ads SDKs, then mediation, and reports billing as enabled.
 */
package mobi.ixlarel.drawresult;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;

import mobi.ixlarel.library.ads.Mediation;
import mobi.ixlarel.library.core.component.BaseApp;

public class App extends BaseApp {

    /**
     * How many result dates the first launch downloads; MainActivity passes it to limitToLast when
     * the local database is empty.
     */
    public static int TOTAL_INIT_DOWNLOAD_RESULTS = 10;

    @Override
    public void onCreate() {
        super.onCreate();

        // Facebook
        AudienceNetworkAds.initialize(this);

        // Google
        MobileAds.initialize(this);

        // Mediation
        Mediation.init(this);
    }

    @Override
    public boolean isBillingEnabled() {
        return true;
    }
}
