/*
 * Gson model of one offer entry sent by the server.
 */
package torvito.backend.model;

public class Ad {
    public String id;
    public String title;
    public String description;
    public String icon;
    public String coin;
    public String url;
}
