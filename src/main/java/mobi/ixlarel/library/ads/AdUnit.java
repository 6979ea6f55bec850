/*
 * A base class for ad views that chooses a provider and unit id while it is being constructed and
 * passes the loaded view to a container. The constructor requires Audience Network to be
 * initialized first. If no mediation app alias is configured, it uses fixed unit ids from string
 * resources. Otherwise it uses the banner or box result that Mediation currently holds, which
 * needs Mediation.init to have run. Subclasses load ads in startAdmob and startFacebook, which are
 * called from this constructor before the subclass constructor body runs, and show each loaded
 * view through onAdLoadSuccess.
 */
package mobi.ixlarel.library.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Admob and Facebook ad unit.
 * Takes the data from mediation service, choose the highest Cpm provider and unit to show up.
 */
public abstract class AdUnit
{
    protected ViewGroup _container;
    protected Context _context;

    public AdUnit(Context context, ViewGroup container, Mediation.AdTypes adType)
    {
        if (!AudienceNetworkAds.isInitialized(context))
        {
            throw new RuntimeException("AudienceNetworkAds.initialize() must declare in App.onCreate");
        }



        _context = context;
        _container = container;

        // Mediate only work if the alias is defined.
        if (context.getString(R.string.mediation_app_alias).isEmpty())
        {
            // On this path Mediation is never consulted, so it does not need to be initialized.
            Log.d("AdUnit", "No app alias defined for mediation tracking.");

            if (adType == Mediation.AdTypes.banner)
            {
                // The Admob id is used when it is set, Facebook only when the Admob id is empty,
                // and with neither id set nothing loads; both calls ask for a non-native ad.
                if (!_context.getString(R.string.key_admob_banner_id).isEmpty())
                {
                    startAdmob(_context.getString(R.string.key_admob_banner_id), false, true);
                }
                else if (!_context.getString(R.string.key_facebook_banner_id).isEmpty())
                {
                    startFacebook(_context.getString(R.string.key_facebook_banner_id), false, false);
                }
            }
            else if (adType == Mediation.AdTypes.box)
            {
                if (!_context.getString(R.string.key_admob_box_id).isEmpty())
                {
                    startAdmob(_context.getString(R.string.key_admob_box_id), false, true);
                }
                else if (!_context.getString(R.string.key_facebook_box_id).isEmpty())
                {
                    startFacebook(_context.getString(R.string.key_facebook_box_id), false, false);
                }
            }

            // Returning here stops the constructor from reading the mediation result when no alias
            // is configured.
            return;
        }

        // This takes whatever Mediation holds right now, which is its default result until its
        // database read has finished.
        Mediation.Result result = adType == Mediation.AdTypes.banner ? Mediation.get().getBannerResult() : Mediation.get().getBoxResult();
        // Both providers are handled, and this path passes withMediation as true together with the
        // mediated native flag.
        switch (result.mediation)
        {
            case admob:
                startAdmob(result.adUnitId, result.isNative, true);
                break;
            case fb:
                startFacebook(result.adUnitId, result.isNative, true);
                break;
        }
    }

    /**
     * Call when load an ad view success.
     */
    protected void onAdLoadSuccess(View ad)
    {
        // With a null container the ad is not shown; otherwise any earlier ad is removed first, so
        // the container holds only the latest view.
        if (_container != null)
        {
            _container.removeAllViews();
            _container.addView(ad);
        }
    }

    /**
     * Start Admob process.
     */
    protected abstract void startAdmob(String adUnitId, boolean isNative, boolean withMediation);

    /**
     * Start Facebook.
     */
    protected abstract void startFacebook(String adUnitId, boolean isNative, boolean withMediation);

    /**
     * Called when an error occurs when process with fb.
     */
    protected abstract void onMediationFailure();

    public abstract void destroy();
}
