/* Stand-in for Play Billing 1.x's BillingFlowParams. */
package com.android.billingclient.api;

/**
 * Keeps only SKU and type, without Play Billing's public getters.
 */
public class BillingFlowParams {
    final String skuType, sku;

    private BillingFlowParams(Builder builder) {
        skuType = builder.skuType;
        sku = builder.sku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        String skuType, sku;

        public Builder setType(String skuType) {
            this.skuType = skuType;
            return this;
        }

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }
}
