// Stand-in for the Play services ApiException: the failure of a Play services call.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
