/*
 * Exception that hands the game's login callbacks a numeric error code with its message.
 */
package com.ss.union.login.sdk;

/**
 * Error handed to the game's callbacks: an error code and its message.
 */
public class LGException extends Exception {
    private final int error_code;
    private final String error_msg;

    public LGException(int errorCode, String errorMsg) {
        // Passing errorMsg to super makes getMessage return the same text as getError_msg.
        super(errorMsg);
        this.error_code = errorCode;
        this.error_msg = errorMsg;
    }

    public int getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    @Override
    public String toString() {
        return "LGException{error_code=" + error_code + ", error_msg='" + error_msg + "'}";
    }
}
