/*
 * Stand-in for the billing library games.moisoni.google_iab (see BillingConnector): a purchase.
 */
package games.moisoni.google_iab.models;

public class PurchaseInfo {
    private final String sku;
    private final String purchaseToken;
    private final String orderId;

    public PurchaseInfo(String sku, String purchaseToken, String orderId) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }
}
