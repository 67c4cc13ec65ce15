package com.alvolor.sharedlibs.utils;

import com.alvolor.sharedlibs.core.Error;

/**
 * Build an error for the server data
 */
public final class ServerErrorBuilder {
    private Error mError;

    /**
     * Will generate the error from the serverResponse
     * Will return an error null if no error is present in the server
     * @param serverResponse
     */
    public ServerErrorBuilder(String serverResponse) {
        mError = getError(serverResponse);
    }

    /**
     * Get error from data received from the server. If nothing is found, return null
     * @param fromString
     * @return An error or null
     */
    private Error getError(String fromString) {
        // Expected form is "Error::<int>::<text>;;;..." and only the first segment is examined.
        // For example, "Error::3::name;;;x" gives type 3 and constraint "name".
        String[] splitData = fromString.split(";;;");
        // Zero segments only occur when the input consists solely of separators, for example
        // ";;;".
        if (splitData.length < 1) {
            return null;
        }

        //Take first data and verify if starts with ERROR
        String dataError = splitData[0];
        if (!dataError.startsWith("Error::")) {
            return null;
        }

        String[] splitError = dataError.split("::");
        if (splitError.length < 3) {
            return null;
        }

        // A non-integer type throws NumberFormatException out of the constructor.
        int errorType = Integer.parseInt(splitError[1]);
        // Parts beyond the third are dropped, so "Error::1::a::b" keeps "a".
        String errorConstraint = splitError[2];

        return new Error(errorType, errorConstraint);
    }

    /**
     * Get the builded error from the request data
     * Could return null if no error
     */
    public Error build() {
        return mError;
    }


}
