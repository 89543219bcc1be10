/*
 * Stand-in for the billing library games.moisoni.google_iab (see BillingConnector): why a billing
 * call failed, and for which product.
 */
package games.moisoni.google_iab.models;

public class BillingResponse {
    public enum ErrorType { BILLING_UNAVAILABLE, ITEM_UNAVAILABLE }

    private final ErrorType errorType;
    private final String productId;

    public BillingResponse(ErrorType errorType, String productId) {
        this.errorType = errorType;
        this.productId = productId;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public String getProductId() {
        return productId;
    }
}
