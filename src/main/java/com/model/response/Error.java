/*
 * Error body with a message and a numeric status code; only the code has a getter.
 */
package com.model.response;

public class Error
{
    private String message;
    private int status_code;

    public int getStatusCode()
    {
        return status_code;
    }
}
