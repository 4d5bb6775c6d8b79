// Stand-in for the licence server's client. It always refuses: nothing is ever allowed.
package com.google.android.vending.licensing;

/**
 * The reasons handed to LicenseCheckerCallback.
 */
public interface Policy {
    int LICENSED = 0x100;
    int NOT_LICENSED = 0x231;
    int RETRY = 0x123;
}
