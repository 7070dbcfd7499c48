package com.obtalio.tbcommon.net;

/**
 * Reported to an observer when a request cannot start because a parameter is missing. Its message
 * is shown to the user.
 */
public class ParamsNullException extends Exception {

    public ParamsNullException(String message) {
        super(message);
    }
}
