package com.garlario.mobilesdk.payment;

/**
 * Holds the token, installation id and gateway environment. There are no setters, so the values
 * are fixed at construction.
 */
@SuppressWarnings({"WeakerAccess","unused"})
public class PPOCredentials {


    private PPOEnvironment environment;
    private String token;
    private String installationId;

    /**
     * Create the PPOCredentials object.
     * @param token a JWT token
     * @param installationId the installation id of a backend.
     */
    public PPOCredentials(String token, String installationId) {
        this.token = token;
        // The two-argument form always targets production. Use the three-argument constructor to
        // choose another environment.
        this.environment = PPOEnvironment.PPOEnvironmentProduction;
        this.installationId = installationId;
    }

    /**
     * Create the PPOCredentials object.
     * @param token a JWT token
     * @param installationId the installation id of a backend.
     * @param ppoEnvironment the Pay360 Gateway environment
     */
    public PPOCredentials(String token, String installationId, PPOEnvironment ppoEnvironment) {
        this.token = token;
        // Stored as given, including null.
        this.environment = ppoEnvironment;
        this.installationId = installationId;
    }

    public String getInstallationId(){return  installationId;}

    public PPOEnvironment getEnvironment() {
        return environment;
    }
    public String getToken() { return token; }
}
