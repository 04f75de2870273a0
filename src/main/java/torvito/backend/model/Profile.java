/*
 * Gson model of the member's profile as kept in ProfileBackend's cache. The coin balance is a
 * string rewritten by ProfileBackend.updateCoin, uid becomes the user id string in getUserId, and
 * double_coin backs isDoubleCoinActive.
 */
package torvito.backend.model;

public class Profile {
    public int uid;
    public String sid;
    public String u_name;
    public String u_mail;
    public String coin;
    public int gems;
    public String geo;
    public String joined;
    public Stats stats;
    public String charge_credits;
    public String current_vpn_click;
    public String max_vpn_click;
    public String default_referrer_coin;
    public Integer enable_referral_sdk;
    public boolean intercom;
    public String invite_code;
    public String invite_url;
    public boolean is_vip;
    public boolean double_coin;
    public String lifetime_earned;
    public Quest quest;
    public int referral_gem;
    public int referral_gem_steps;
    public long next_spin_time;

    public static class Stats {
        public String click;
        public String impression;
        public int installs;
    }

    public static class Quest {
        public long quest_end_time;
    }
}
