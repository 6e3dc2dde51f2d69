/*
 * Wrapper holding one Error, which getError returns as-is.
 */
package com.model.response;

public class ErrorResponse
{
    private Error error;

    public Error getError()
    {
        return error;
    }
}
