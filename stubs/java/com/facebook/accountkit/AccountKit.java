/*
 * Stand-in for Facebook's Account Kit sign-in service, which is not rebuilt: the app keeps no
 * Account Kit session, so signing out of it has nothing to end.
 */
package com.facebook.accountkit;

public final class AccountKit {
    private AccountKit() {
    }

    public static void logOut() {
    }
}
