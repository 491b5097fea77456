package com.dumadu.iab.util;

/** Stand-in for the billing helper's result: success or failure. */
public class IabResult {
    private final boolean success;

    IabResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }
}
