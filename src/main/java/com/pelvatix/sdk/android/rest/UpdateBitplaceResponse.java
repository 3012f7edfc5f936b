/*
 * Reuses the create-bitplace reply parsing unchanged for update replies.
 */
package com.pelvatix.sdk.android.rest;

public class UpdateBitplaceResponse extends CreateBitplaceResponse {
}
