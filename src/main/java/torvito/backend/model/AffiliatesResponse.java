/*
 * Gson model wrapping the server's array of affiliate entries.
 */
package torvito.backend.model;

public class AffiliatesResponse {
    public Affiliate[] affiliates;
}
