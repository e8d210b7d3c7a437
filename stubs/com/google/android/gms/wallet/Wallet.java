// Stand-in for Google Pay's Wallet entry point (com.google.android.gms:play-services-wallet, not
// served by any registry here): the options, and the payments client.
package com.google.android.gms.wallet;

import android.app.Activity;

public final class Wallet {

    private Wallet() {}

    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        return new PaymentsClient();
    }

    /** The environment a real client would pay in; the stand-in sheet pays in none. */
    public static final class WalletOptions {

        private WalletOptions() {}

        public static final class Builder {

            public Builder setEnvironment(int environment) {
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions();
            }
        }
    }
}
