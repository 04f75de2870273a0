/*
 * Holds the full addresses of the server's web pages, each made from Config.apiUrl plus a page
 * path and ending in a question mark so callers append query parameters directly, as in
 * Link.gigsList + "ty=0&cat=" + cat.
 */
package torvito.backend;

import torvito.core.Config;

/**
 * Web page addresses on the app server. Callers append their own parameters.
 */
public class Link {
    /**
     * Each value is joined once, when the class is first loaded, so a later change to
     * Config.apiUrl does not reach these fields.
     */
    public static String faq = Config.apiUrl + "page/faq?";
    public static String gigsList = Config.apiUrl + "page/gigs?";
    public static String gigsDetail = Config.apiUrl + "page/gigs_detail?";
    public static String luckyDraw = Config.apiUrl + "page/lucky_draw?";
    public static String promotion = Config.apiUrl + "page/promotion?";
    public static String obrorio = Config.apiUrl + "page/obrorio?";
    public static String redeem = Config.apiUrl + "page/redeem?";
    public static String history = Config.apiUrl + "page/history?";
    public static String invite = Config.apiUrl + "page/invite?";
    public static String community = Config.apiUrl + "page/community?";
    public static String adscendmedia = Config.apiUrl + "page/adscendmedia?";
    public static String peanutlabs = Config.apiUrl + "page/peanutlabs?";
    public static String vip = Config.apiUrl + "page/vip?";
    public static String moocode = Config.apiUrl + "page/moocode?";
    public static String spin = Config.apiUrl + "page/spin?";
}
