/*
 * Stand-in for the billing helper's Inventory (the billing service is not rebuilt): the SKUs the
 * account owns.
 */
package com.pritatra.videocut.videoresizer.sub.helper;

import java.util.Set;

public class Inventory {
    private final Set<String> ownedSkus;

    Inventory(Set<String> ownedSkus) {
        this.ownedSkus = ownedSkus;
    }

    public boolean hasPurchase(String sku) {
        return ownedSkus.contains(sku);
    }
}
