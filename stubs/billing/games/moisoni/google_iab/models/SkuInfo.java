/*
 * Stand-in for the billing library games.moisoni.google_iab (see BillingConnector): a product's
 * details. The stand-in fetches none, so it holds nothing.
 */
package games.moisoni.google_iab.models;

public class SkuInfo {
}
