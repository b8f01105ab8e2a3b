/*
 * Stand-in for the billing helper's Purchase (the billing service is not rebuilt): the SKU bought.
 */
package com.pritatra.videocut.videoresizer.sub.helper;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
