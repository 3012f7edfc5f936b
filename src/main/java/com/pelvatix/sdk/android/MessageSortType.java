package com.pelvatix.sdk.android;

/**
 * Sort types for {@link com.pelvatix.sdk.android.datatypes.PelvatixMessage}s
 */
public enum MessageSortType {
    /**
     * The service gets these values as a Serializable extra, so renaming a constant changes what
     * it receives.
     */
    DATE,
    DISTANCE
}
