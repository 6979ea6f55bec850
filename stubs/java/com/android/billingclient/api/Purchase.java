/* Stand-in for Play Billing 1.x's Purchase and PurchasesResult. */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    final String skuType;
    private final String _sku, _token;

    /**
     * This takes type, SKU and token, while Play Billing's Purchase takes the purchase JSON and
     * its signature.
     */
    Purchase(String skuType, String sku, String token) {
        this.skuType = skuType;
        _sku = sku;
        _token = token;
    }

    public String getSku() {
        return _sku;
    }

    public String getPurchaseToken() {
        return _token;
    }

    public static class PurchasesResult {
        private final int _responseCode;
        private final List<Purchase> _purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            _responseCode = responseCode;
            _purchases = purchases;
        }

        public int getResponseCode() {
            return _responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return _purchases;
        }
    }
}
