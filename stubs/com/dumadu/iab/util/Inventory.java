package com.dumadu.iab.util;

import java.util.Map;

/** Stand-in for the billing helper's inventory: the purchases the store holds. */
public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = purchases;
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
