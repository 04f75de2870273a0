// Stand-in for Facebook Account Kit: nothing signs in through it here, so logout has nothing to clear.
package com.facebook.accountkit;

public final class AccountKit {

    public static void logOut() {
    }
}
