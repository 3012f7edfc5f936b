/*
 * Typed reply for push confirmation; it adds nothing to the base response.
 */
package com.pelvatix.sdk.android.rest;

public class ConfirmPushNotificationResponse extends BackendResponse {
}
