/*
 * Stand-in for Play Billing 1.x (BillingClient). It answers unpaid: setup finishes OK,
 * queryPurchases holds nothing and launchBillingFlow reports that the user cancelled. Only a
 * test's own call to grantForTest puts a purchase in it. Callbacks come on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BillingClient {
    /** The purchases each installed app holds, by its application context. */
    private static final Map<Context, List<Purchase>> _purchases = new WeakHashMap<>();
    private final Handler _main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener _listener;
    private final List<Purchase> _held;

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        _listener = listener;
        synchronized (_purchases) {
            _held = _purchases.computeIfAbsent(context.getApplicationContext(), c -> new ArrayList<>());
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** A test's own grant of a purchase; nothing in the app calls it. */
    public static void grantForTest(Context context, String skuType, String sku) {
        new BillingClient(context, null)._held.add(new Purchase(skuType, sku, "token-" + sku));
    }

    public void startConnection(final BillingClientStateListener listener) {
        // This never contacts Google Play, whereas Play Billing binds to the Play Store service
        // before it answers.
        _main.post(() -> listener.onBillingSetupFinished(BillingResponse.OK));
    }

    /**
     * Empty body: nothing is released here, unlike Play Billing, which ends its service
     * connection.
     */
    public void endConnection() {
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        synchronized (_held) {
            for (Purchase purchase : _held) if (purchase.skuType.equals(skuType)) list.add(purchase);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, list);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity and params are ignored, while Play Billing opens Google Play's purchase
        // screen for that SKU.
        _main.post(() -> _listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        boolean owned;
        synchronized (_held) {
            owned = _held.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
        }
        final int response = owned ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        _main.post(() -> listener.onConsumeResponse(response, purchaseToken));
    }

    public static final class Builder {
        private final Context _context;
        private PurchasesUpdatedListener _listener;

        Builder(Context context) {
            _context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            _listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(_context, _listener);
        }
    }
}
