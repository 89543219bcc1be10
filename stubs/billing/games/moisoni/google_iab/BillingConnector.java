/*
 * Stand-in for the billing library games.moisoni.google_iab, which no registry here serves. It is
 * no billing service: it keeps the product ids it is given and answers every subscribe as unpaid,
 * by reporting a billing error to the listener. It never reports a purchase.
 */
package games.moisoni.google_iab;

import android.app.Activity;
import android.content.Context;

import games.moisoni.google_iab.models.BillingResponse;

import java.util.ArrayList;
import java.util.List;

public class BillingConnector {
    private final List<String> productIds = new ArrayList<>();
    private BillingEventListener billingEventListener;

    public BillingConnector(Context context, String base64Key) {
    }

    public BillingConnector setConsumableIds(List<String> ids) {
        return addIds(ids);
    }

    public BillingConnector setNonConsumableIds(List<String> ids) {
        return addIds(ids);
    }

    public BillingConnector setSubscriptionIds(List<String> ids) {
        return addIds(ids);
    }

    private BillingConnector addIds(List<String> ids) {
        if (ids != null) {
            productIds.addAll(ids);
        }
        return this;
    }

    public BillingConnector autoAcknowledge() {
        return this;
    }

    public BillingConnector autoConsume() {
        return this;
    }

    public BillingConnector enableLogging() {
        return this;
    }

    public BillingConnector connect() {
        return this;
    }

    public void setBillingEventListener(BillingEventListener billingEventListener) {
        this.billingEventListener = billingEventListener;
    }

    /** An id that was never registered is unavailable; a registered one stays unpaid. */
    public void subscribe(Activity activity, String productId) {
        if (billingEventListener != null) {
            BillingResponse.ErrorType errorType = productIds.contains(productId)
                    ? BillingResponse.ErrorType.BILLING_UNAVAILABLE : BillingResponse.ErrorType.ITEM_UNAVAILABLE;
            billingEventListener.onBillingError(this, new BillingResponse(errorType, productId));
        }
    }
}
