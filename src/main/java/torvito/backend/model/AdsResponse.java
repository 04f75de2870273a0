/*
 * Gson model of the server's offer list response and its flags.
 */
package torvito.backend.model;

public class AdsResponse {
    public Ad[] ads;
    public String ads_reason;
    public boolean no_offer;
}
