/*
 * Pairs a billing response code with a readable message; success means the code equals
 * BillingHelper.OK, so every other code, cancels included, counts as a failure.
 */
package com.iab.billing.util;

public class BillingResult {

    private final int response;
    private final String message;

    BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == BillingHelper.OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ")";
    }

}
