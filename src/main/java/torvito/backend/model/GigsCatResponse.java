/*
 * Gson model of one gigs category; replies carry an array.
 */
package torvito.backend.model;

public class GigsCatResponse {
    public String id;
    public String name;
    public int count;
}
