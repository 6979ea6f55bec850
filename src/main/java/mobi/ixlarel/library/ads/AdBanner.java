/*
 * Loads one banner or medium-rectangle ad into a view through either AdMob or the Facebook
 * Audience Network SDK, depending on which start method runs. Each start method builds that
 * provider's view, keeps it in _adView and passes it to onAdLoadSuccess once it loads. With
 * mediation on, a load error reaches onMediationFailure. That method destroys the current view and
 * retries once with the direct AdMob id from resources, or with the Facebook id if the AdMob one
 * is empty. The retry passes withMediation false, so a second failure ends the chain. isBox
 * switches both the sizes and the resource ids.
 */
package mobi.ixlarel.library.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Banner slot. The provider and unit id come from AdUnit; a mediated load that fails falls back
 * to the direct ids, AdMob first.
 */
public class AdBanner extends AdUnit
{
    /**
     * Assigned by the start methods, which run inside the AdUnit constructor, so it has no
     * initializer.
     */
    private View _adView;

    public AdBanner(Context context, ViewGroup container)
    {
        // The public constructor fixes the banner ad type. The protected one lets a subclass pass
        // its own type.
        this(context, container, Mediation.AdTypes.banner);
    }

    protected AdBanner(Context context, ViewGroup container, Mediation.AdTypes adType)
    {
        super(context, container, adType);
    }

    /**
     * Medium rectangle instead of banner. Read inside the AdUnit constructor, so it must not
     * depend on fields.
     */
    protected boolean isBox()
    {
        return false;
    }

    @Override
    protected void startAdmob(String adUnitId, boolean isNative, final boolean withMediation)
    {
        final AdView adView = new AdView(_context);
        // AdMob's BANNER is 320x50 dp and MEDIUM_RECTANGLE is 300x250 dp.
        adView.setAdSize(isBox() ? AdSize.MEDIUM_RECTANGLE : AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                onAdLoadSuccess(adView);
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                // Without mediation a failure is left alone, so the fallback load can't trigger
                // another fallback.
                if (withMediation) onMediationFailure();
            }
        });
        // The field is set before loadAd so that destroy can reach a view whose load is still
        // pending.
        _adView = adView;
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void startFacebook(String adUnitId, boolean isNative, final boolean withMediation)
    {
        final com.facebook.ads.AdView adView = new com.facebook.ads.AdView(_context, adUnitId,
                isBox() ? com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(new com.facebook.ads.AdListener()
        {
            @Override
            public void onError(Ad ad, AdError adError)
            {
                if (withMediation) onMediationFailure();
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                onAdLoadSuccess(adView);
            }
        });
        _adView = adView;
        adView.loadAd();
    }

    @Override
    protected void onMediationFailure()
    {
        // Destroying first releases the failed view and clears _adView before the next start
        // method assigns it again.
        destroy();
        String admobId = _context.getString(isBox() ? R.string.key_admob_box_id : R.string.key_admob_banner_id);
        String facebookId = _context.getString(isBox() ? R.string.key_facebook_box_id : R.string.key_facebook_banner_id);
        // An empty resource string means that provider has no direct id. When both ids are empty,
        // the slot stays empty and nothing is retried.
        if (!admobId.isEmpty())
        {
            startAdmob(admobId, false, false);
        }
        else if (!facebookId.isEmpty())
        {
            startFacebook(facebookId, false, false);
        }
    }

    @Override
    public void destroy()
    {
        // instanceof is false for null, so calling destroy twice, or before any start, only clears
        // the field.
        if (_adView instanceof AdView)
        {
            ((AdView) _adView).destroy();
        }
        else if (_adView instanceof com.facebook.ads.AdView)
        {
            ((com.facebook.ads.AdView) _adView).destroy();
        }
        _adView = null;
    }
}
