package com.obrorio.android.config;

public final class BlockedHostList {
    // Offer pages on these hosts open in the offer view, not in the offer wall
    public static final String[] hosts = {"obrorio"};
}
