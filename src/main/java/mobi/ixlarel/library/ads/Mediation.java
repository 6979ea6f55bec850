/*
 * A process-wide singleton that decides, for each ad format, which provider and unit id to use.
 * init builds the instance, and the constructor sets default results so that the getters return a
 * value immediately. It then reuses or creates a Firebase app named "mediation" and starts a
 * one-time read of mediation/<project alias>/<app alias>. When data arrives, the callback picks
 * the ad node with the highest cpm separately for banner and for box, converts the node key into a
 * unit id for its provider, and replaces both results. Readers such as AdUnit therefore get the
 * defaults until that callback has run. A cancelled read or a missing path leaves the defaults in
 * place.
 */
package mobi.ixlarel.library.ads;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class Mediation
{
    private static Mediation _instance;
    /**
     * The context is kept static, so it outlives any single instance and is replaced on each init.
     */
    private static Context _context;

    private Result _bannerResult;
    private Result _boxResult;

    public Result getBannerResult()
    {
        return _bannerResult;
    }

    public Result getBoxResult()
    {
        return _boxResult;
    }

    /**
     * Init mediation environment.
     */
    public static void init(Context context)
    {
        // Each call builds a new instance and starts another database read, and get() throws until
        // this has run once.
        _instance = new Mediation(context);
    }

    public static Mediation get()
    {
        if (_instance == null)
        {
            throw new RuntimeException("Mediation must be initialized.");
        }

        return _instance;
    }

    private Mediation(Context context)
    {
        // The defaults are assigned before the read starts, so the getters never return null.
        _context = context;

        // Init default value.
        this._bannerResult = new Result(Mediations.fb, _context.getString(R.string.key_facebook_native_banner_id), true);
        this._boxResult = new Result(Mediations.admob, _context.getString(R.string.key_facebook_native_box_id), true);

        // Firebase config.
        FirebaseOptions firebaseOptions;
        FirebaseApp firebaseApp;
        try
        {
            // This reuses the named app if the process already created it; getInstance throws
            // IllegalStateException when no app has that name, and the catch block then creates
            // it.
            firebaseApp = FirebaseApp.getInstance("mediation");
        }
        catch (IllegalStateException ex)
        {
            firebaseOptions = new FirebaseOptions.Builder()
                    .setApiKey(_context.getString(R.string.mediation_apikey))
                    .setApplicationId(_context.getString(R.string.mediation_appid))
                    .setDatabaseUrl(_context.getString(R.string.mediation_url))
                    .build();
            firebaseApp = FirebaseApp.initializeApp(_context, firebaseOptions, "mediation");
        }

        // Example: a project alias "p" and an app alias "a" give the path mediation/p/a.
        String path = String.format("mediation/%s/%s", _context.getString(R.string.mediation_project_alias), context.getString(R.string.mediation_app_alias));
        // A single-value listener reads once and does not receive later changes, so the results
        // change at most once per instance.
        FirebaseDatabase.getInstance(firebaseApp).getReference(path).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if (dataSnapshot.exists())
                {
                    // Double.MIN_VALUE is the smallest positive double, not the most negative one,
                    // so a node whose cpm is zero or negative is never chosen.
                    double bannerCpm = Double.MIN_VALUE;
                    double boxCpm = Double.MIN_VALUE;
                    // These starting values apply only when no node qualifies, giving a Facebook
                    // native result with the fallback id.
                    String bannerMediation = "fb";
                    String bannerAdId = null;
                    boolean bannerIsNative = true;
                    String boxMediation = "fb";
                    String boxAdId = null;
                    boolean boxIsNative = true;
                    // The expected tree is provider, then format (banner or box), then ad node
                    // keyed by its id with cpm and optional native children; other format keys are
                    // ignored.
                    for (DataSnapshot mediationSnapshot : dataSnapshot.getChildren())
                    {
                        for (DataSnapshot typeSnapshot : mediationSnapshot.getChildren())
                        {
                            if (typeSnapshot.getKey().equals("banner"))
                            {
                                for (DataSnapshot adNodeSnapshot : typeSnapshot.getChildren())
                                {
                                    if (adNodeSnapshot.child("cpm").exists())
                                    {
                                        // A whole number comes back as Long and a fraction as
                                        // Double, so either is read as a Number.
                                        double cpm = ((Number) adNodeSnapshot.child("cpm").getValue()).doubleValue();
                                        // The strict comparison keeps the first node seen when two
                                        // are tied; cpm values 1.5, 2 and 2 pick the second node.
                                        if (cpm > bannerCpm)
                                        {
                                            bannerCpm = cpm;
                                            bannerAdId = adNodeSnapshot.getKey();
                                            bannerMediation = mediationSnapshot.getKey();
                                            if (adNodeSnapshot.child("native").exists())
                                            {
                                                // The cast requires native to be stored as a
                                                // boolean, and a node without a native child counts
                                                // as non-native.
                                                bannerIsNative = (boolean) adNodeSnapshot.child("native").getValue();
                                            }
                                            else
                                            {
                                                bannerIsNative = false;
                                            }
                                        }
                                    }
                                }
                            }
                            else if (typeSnapshot.getKey().equals("box"))
                            {
                                for (DataSnapshot adNodeSnapshot : typeSnapshot.getChildren())
                                {
                                    if (adNodeSnapshot.child("cpm").exists())
                                    {
                                        // Box uses the same selection as banner but tracks its own
                                        // best cpm, id and provider.
                                        double cpm = ((Number) adNodeSnapshot.child("cpm").getValue()).doubleValue();
                                        if (cpm > boxCpm)
                                        {
                                            boxCpm = cpm;
                                            boxAdId = adNodeSnapshot.getKey();
                                            boxMediation = mediationSnapshot.getKey();
                                            if (adNodeSnapshot.child("native").exists())
                                            {
                                                boxIsNative = (boolean) adNodeSnapshot.child("native").getValue();
                                            }
                                            else
                                            {
                                                boxIsNative = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Seek for the adid id.
                    if (bannerAdId == null)
                    {
                        bannerAdId = _context.getString(R.string.key_facebook_native_banner_id);
                    }
                    else
                    {
                        // Mediations.valueOf throws IllegalArgumentException when a provider key
                        // is anything other than admob or fb.
                        if (Mediations.valueOf(bannerMediation) == Mediations.admob)
                        {
                            // Database keys cannot contain '/', so Admob ids are stored with ':'
                            // instead; "123:456" becomes "123/456".
                            bannerAdId = bannerAdId.replace(':', '/');
                        }
                        else
                        {
                            // A Facebook unit id is built as the Facebook app id, an underscore
                            // and the node key.
                            bannerAdId = String.format("%s_%s", _context.getString(R.string.key_facebook_app_id), bannerAdId);
                        }
                    }

                    if (boxAdId == null)
                    {
                        // With no qualifying box node, the box result falls back to the Facebook
                        // native box id with provider fb.
                        boxAdId = _context.getString(R.string.key_facebook_native_box_id);
                    }
                    else
                    {
                        if (Mediations.valueOf(boxMediation) == Mediations.admob)
                        {
                            boxAdId = boxAdId.replace(':', '/');
                        }
                        else
                        {
                            boxAdId = String.format("%s_%s", _context.getString(R.string.key_facebook_app_id), boxAdId);
                        }
                    }

                    // Both results are replaced together, and only after every node has been
                    // scanned.
                    _bannerResult = new Result(Mediations.valueOf(bannerMediation), bannerAdId, bannerIsNative);
                    _boxResult = new Result(Mediations.valueOf(boxMediation), boxAdId, boxIsNative);
                }
            }

            // A cancelled read leaves the default results in place.
            @Override
            public void onCancelled(DatabaseError databaseError)
            {

            }
        });
    }

    /**
     * Mediation providers.
     */
    public enum Mediations
    {
        /**
         * The constant names must match the provider keys in the database exactly, because valueOf
         * maps those keys onto them.
         */
        admob, fb
    }

    /**
     * Ad format types.
     */
    public enum AdTypes
    {
        /**
         * AdUnit uses these values to choose between the banner result and the box result.
         */
        banner, box
    }

    /**
     * A holder for the chosen provider, unit id and native flag, whose fields AdUnit reads
     * directly from the same package.
     */
    class Result
    {
        Mediations mediation;
        String adUnitId;
        boolean isNative;

        public Result(Mediations mediation, String adUnitId, boolean isNative)
        {
            this.mediation = mediation;
            this.adUnitId = adUnitId;
            this.isNative = isNative;
        }
    }
}
