/*
 * Keeps a cache of purchased product IDs (SKUs) in the default shared preferences under one key,
 * so that isPurchased can answer without contacting the billing service. loadPurchasedItems
 * rebuilds that cache from the owned in-app and subscription purchases. purchase and subscribe
 * start the billing flow and merge newly bought SKUs into the cache. consumeAdsFree consumes a
 * matching in-app purchase. Every method that talks to the billing service builds its own
 * BillingClient and does its work only inside the setup callback, and only when setup reports OK.
 * A failed setup or a disconnect does nothing.
 */
package mobi.ixlarel.library.core.object;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.ixlarel.library.core.util.Utils;

public class Billing
{
    public static boolean BILLING_ENABLED;
    private static final String PREF_KEY_PURCHASED_ITEMS = "PREF_KEY_PURCHASED_ITEMS";

    public interface BillingUsage {
        boolean isBillingEnabled();
    }

    public interface PurchaseStatusListener {
        void onStatusUpdated(boolean result);
    }

    /**
     * Shared update listener that ignores updates; it is given to the clients that only query or
     * consume and never launch a purchase flow.
     */
    private static PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        }
    };

    /**
     * Returns at once, because the cache is rewritten later in the asynchronous setup callback; if
     * setup does not report OK, the existing cache is left untouched.
     */
    public static void loadPurchasedItems(final Context context) {
        final BillingClient client = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // The union merges both purchase types, so a SKU reported under both appears
                    // only once.
                    Set<String> skuSet = new HashSet<>();
                    skuSet.addAll(queryPurchases(client, BillingClient.SkuType.INAPP));
                    skuSet.addAll(queryPurchases(client, BillingClient.SkuType.SUBS));
                    cachePurchasedItems(context, skuSet);
                }
            }

            @Override
            public void onBillingServiceDisconnected() { }
        });
    }

    /**
     * Called synchronously from inside a setup callback on a connected client; a null purchase
     * list gives an empty set rather than an error.
     */
    private static Set<String> queryPurchases(BillingClient client, String skuType) {
        List<Purchase> list = client.queryPurchases(skuType).getPurchasesList();
        Set<String> skuSet = new HashSet<>();
        if (list != null) {
            for (Purchase purchase : list) {
                skuSet.add(purchase.getSku());
            }
        }

        return skuSet;
    }

    /**
     * Replaces the whole stored set rather than merging, so passing an empty set leaves no SKU
     * marked as purchased.
     */
    private static void cachePurchasedItems(Context context, Set<String> skuSet) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(PREF_KEY_PURCHASED_ITEMS);
        editor.apply();

        editor.putStringSet(PREF_KEY_PURCHASED_ITEMS, skuSet);
        editor.commit();
    }

    /**
     * Reads only the local cache, so it returns false for a SKU until loadPurchasedItems or a
     * successful purchase has stored it; a missing key counts as an empty set.
     */
    public static boolean isPurchased(Context context, String sku) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> skuSet = prefs.getStringSet(PREF_KEY_PURCHASED_ITEMS, new HashSet<String>());

        return skuSet.contains(sku);
    }

    public static void purchase(Activity activity, String sku, PurchaseStatusListener purchaseStatusListener) {
        launchBilling(activity, sku, BillingClient.SkuType.INAPP, purchaseStatusListener);
    }

    public static void subscribe(Activity activity, String sku, PurchaseStatusListener purchaseStatusListener) {
        launchBilling(activity, sku, BillingClient.SkuType.SUBS, purchaseStatusListener);
    }

    /**
     * The client's update listener is what records purchases: the flow launched below reports back
     * through it, and it may fire more than once. If setup fails, no flow starts and the listener
     * is never called.
     */
    private static void launchBilling(final Activity activity, final String sku, final String skuType, final PurchaseStatusListener listener) {
        final BillingClient client = BillingClient.newBuilder(activity)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                        if (responseCode == BillingClient.BillingResponse.OK) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                            // Merges rather than replaces; for example, a cached set {a} plus a
                            // bought SKU b is stored as {a, b}.
                            Set<String> skuSet = prefs.getStringSet(PREF_KEY_PURCHASED_ITEMS, new HashSet<String>());

                            for (Purchase purchase : purchases) {
                                skuSet.add(purchase.getSku());
                            }

                            cachePurchasedItems(activity, skuSet);
                        }
                        // Called for every update, with false for any non-OK response such as a
                        // cancelled purchase.
                        if (listener != null) listener.onStatusUpdated(responseCode == BillingClient.BillingResponse.OK);
                    }
                }).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setType(skuType)
                            .setSku(sku)
                            .build();
                    client.launchBillingFlow(activity, flowParams);
                }
            }

            @Override
            public void onBillingServiceDisconnected() { }
        });
    }

    /**
     * Consumes each owned in-app purchase whose SKU equals sku, so that it can be bought again.
     * The listener gets true only after a successful consume and is never told about a failure, or
     * about there being no matching purchase. The cache is not changed here.
     */
    public static void consumeAdsFree(final Context context, final String sku, final PurchaseStatusListener listener) {
        final BillingClient client = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    List<Purchase> purchases = client.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
                    for (Purchase purchase : purchases) {
                        if (purchase.getSku().equals(sku)) {
                            client.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(int responseCode, String outToken) {
                                    if (responseCode == BillingClient.BillingResponse.OK) {
                                        Utils.log(this, "Consume done for " + sku);
                                        listener.onStatusUpdated(true);
                                    }

                                    // Ends the connection after each consume response, whether it
                                    // succeeded or not.
                                    client.endConnection();
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() { }
        });
    }

    /**
     * Overwrites the cache so that it holds only sku; any SKUs cached before are dropped.
     */
    public static void testAdd(Context context, String sku) {
        Set<String> skuSet = new HashSet<>();
        skuSet.add(sku);
        cachePurchasedItems(context, skuSet);
    }

    /**
     * Empties the cache, so isPurchased returns false for every SKU.
     */
    public static void testClear(Context context) {
        cachePurchasedItems(context, new HashSet<String>());
    }

}
