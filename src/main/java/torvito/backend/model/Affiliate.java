/*
 * Gson model of one affiliate entry: id, name, icon, url.
 */
package torvito.backend.model;

public class Affiliate {
    public String id;
    public String name;
    public String icon;
    public String url;
}
