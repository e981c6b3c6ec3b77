/*
 * Stand-in for Google Play (no Play services here): the store's side, for this app and one account.
 * The catalog is the app's in-app products as set up in the Play Console, read from
 * play_catalog.properties beside this class. The account has no payment method, so it owns
 * nothing: nothing in main code adds to OWNED; a test may, to play a purchase that was paid.
 */
package com.android.billingclient.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

final class PlayStore {
    /** The account's owned, unconsumed purchases. */
    static final List<Purchase> OWNED = new ArrayList<>();
    private static Properties catalog;

    private PlayStore() {}

    /** The catalog's products of this type among those asked for; unknown SKUs are left out. */
    static synchronized List<SkuDetails> skuDetails(String type, List<String> skus) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : skus) {
            String line = catalog().getProperty(sku); // type priceMicros currency title
            String[] f = line == null ? null : line.trim().split("\\s+", 4);
            if (f != null && f[0].equals(type)) {
                String price = String.format(Locale.US, "%s %.2f", f[2], Long.parseLong(f[1]) / 1e6);
                found.add(new SkuDetails(sku, type, price, f.length > 3 ? f[3] : sku));
            }
        }
        return found;
    }

    static synchronized List<Purchase> owned(String type) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : OWNED) {
            if (!skuDetails(type, Collections.singletonList(p.getSku())).isEmpty()) {
                list.add(p);
            }
        }
        return list;
    }

    static synchronized boolean owns(String sku) {
        return OWNED.stream().anyMatch(p -> p.getSku().equals(sku));
    }

    static synchronized boolean consume(String token) {
        return OWNED.removeIf(p -> p.getPurchaseToken().equals(token));
    }

    private static Properties catalog() {
        if (catalog == null) {
            catalog = new Properties();
            try (InputStream in = PlayStore.class.getResourceAsStream("play_catalog.properties")) {
                catalog.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("Play catalog unreadable", e);
            }
        }
        return catalog;
    }
}
