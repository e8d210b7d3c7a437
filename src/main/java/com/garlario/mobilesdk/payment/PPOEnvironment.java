package com.garlario.mobilesdk.payment;

/**
 * The Pay360 gateway environments, each with the address of its gateway. The system property
 * GATEWAY_URL_PROPERTY, when set, points every environment at another gateway (for example a
 * stand-in on this machine, http://127.0.0.1:PORT).
 */
@SuppressWarnings({"WeakerAccess","unused"})
public enum PPOEnvironment {

    PPOEnvironmentProduction("https://api.pay360.com"),
    PPOEnvironmentTesting("https://api.mite.pay360.com");

    public static final String GATEWAY_URL_PROPERTY = "garlario.gateway.url";

    private final String gatewayUrl;

    PPOEnvironment(String gatewayUrl) {
        this.gatewayUrl = gatewayUrl;
    }

    /**
     * The gateway address, without a trailing slash.
     */
    public String getGatewayUrl() {
        return System.getProperty(GATEWAY_URL_PROPERTY, gatewayUrl);
    }
}
