// Stand-in for Google Pay's Wallet entry point (com.google.android.gms:play-services-wallet, not
// served by any registry here): options with an environment, and the payments client.
package com.google.android.gms.wallet;

import android.app.Activity;

public final class Wallet {

    private Wallet() {}

    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        return new PaymentsClient();
    }

    public static final class WalletOptions {

        private final int environment;

        private WalletOptions(int environment) {
            this.environment = environment;
        }

        public static final class Builder {

            private int environment = WalletConstants.ENVIRONMENT_TEST;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(environment);
            }
        }
    }
}
