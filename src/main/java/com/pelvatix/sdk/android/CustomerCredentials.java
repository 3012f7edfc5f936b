package com.pelvatix.sdk.android;

import java.security.InvalidParameterException;

/**
 * Object type representing a 2-tuple containing both a customer ID and a customer secret
 * It is meant to simplify the task of passing the Pelvatix credentials around as a single object
 */
public class CustomerCredentials {

    /** ID of the customer to whom the app belongs */
    private String sdkCustomerId;

    /** Secret of the customer to whom the app belongs */
    private String sdkCustomerSecret;

    /**
     * Create a {@code CustomerCredentials}
     * @param customerId Identifier of the customer to whom the app belongs
     * @param customerSecret Secret of the customer to whom the app belongs
     */
    public CustomerCredentials(String customerId, String customerSecret) {
        // The values go through the setters, so the constructor accepts null or empty values; the
        // check happens later, in validateOrThrow.
        setCustomerId(customerId);
        setCustomerSecret(customerSecret);
    }

    /**
     * @return ID of the customer to whom the app belongs
     */
    public String getCustomerId() {
        return sdkCustomerId;
    }

    /**
     * Sets the customer ID
     * @param sdkCustomerId ID of the customer to whom the app will belong
     */
    public void setCustomerId(String sdkCustomerId) {
        this.sdkCustomerId = sdkCustomerId;
    }

    /**
     * @return The customer secret of the Android application for this instance
     */
    public String getCustomerSecret() {
        return sdkCustomerSecret;
    }

    /**
     * Sets the customer secret
     * @param sdkCustomerSecret The new customer secret
     */
    public void setCustomerSecret(String sdkCustomerSecret) {
        this.sdkCustomerSecret = sdkCustomerSecret;
    }

    /**
     * Tells if the customer ID and the customer secret have the correct format
     * @return {@code true} if:
     * <ul>
     *     <li>{@code customerId != null && customerSecret != null} and</li>
     *     <li>{@code customerId} and {@code customerSecret} aren't empty Strings</li>
     * </ul>
     * , {@code false} otherwise
     */
    public boolean hasValidCredentials() {
        // Both values must pass: a valid ID with an empty secret still fails.
        return isValidIdentifier(getCustomerId()) && isValidIdentifier(getCustomerSecret());
    }

    /**
     * Validates the credentials and throws {@link java.security.InvalidParameterException} if one or
     * both of them aren't valid, according to {@link com.pelvatix.sdk.android.CustomerCredentials#hasValidCredentials()}
     * @throws java.security.InvalidParameterException
     * Will be thrown if {@link com.pelvatix.sdk.android.CustomerCredentials#hasValidCredentials()}
     * returns {@code false}
     */
    public void validateOrThrow() {
        // Callers that need usable credentials call this before starting the SDK; it is the only
        // place here that throws.
        if (!hasValidCredentials()) {
            throw new InvalidParameterException("Pelvatix SDK expects a valid customer ID / customer secret pair");
        }
    }

    /**
     * @param identifier String to validate
     * @return {@code true} if {@code identifier} is a valid identifier, {@code false} otherwise
     */
    private static boolean isValidIdentifier(String identifier) {
        // Only null and "" are rejected; a string made only of whitespace is accepted.
        return (identifier != null && !identifier.equals(""));
    }
}
