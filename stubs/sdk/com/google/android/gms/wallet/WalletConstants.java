// Stand-in for the Google Pay API's constants, which can't be had here; see PaymentsClient.
package com.google.android.gms.wallet;

public final class WalletConstants {

    public static final int ENVIRONMENT_PRODUCTION = 1;

    private WalletConstants() {
    }
}
