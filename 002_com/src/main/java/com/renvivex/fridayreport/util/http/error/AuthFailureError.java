package com.renvivex.fridayreport.util.http.error;

/** The request's headers or body could not be made. */
public class AuthFailureError extends ResponseError {
    public AuthFailureError(String message) {
        super(message);
    }
}
