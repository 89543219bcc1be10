/*
 * Stand-in for the billing library games.moisoni.google_iab (see BillingConnector): the events
 * that a billing connector reports.
 */
package games.moisoni.google_iab;

import androidx.annotation.NonNull;

import games.moisoni.google_iab.models.BillingResponse;
import games.moisoni.google_iab.models.PurchaseInfo;
import games.moisoni.google_iab.models.SkuInfo;

import java.util.List;

public interface BillingEventListener {
    /**
     * This stub's connector never calls this; the library reports fetched products here once
     * connected.
     */
    void onProductsFetched(@NonNull List<SkuInfo> skuInfoList);

    void onPurchasedProductsFetched(@NonNull List<PurchaseInfo> purchases);

    void onProductsPurchased(@NonNull List<PurchaseInfo> purchases);

    void onPurchaseAcknowledged(@NonNull PurchaseInfo purchase);

    void onPurchaseConsumed(@NonNull PurchaseInfo purchase);

    void onBillingError(@NonNull BillingConnector billingConnector, @NonNull BillingResponse response);
}
