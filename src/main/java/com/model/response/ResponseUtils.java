/*
 * Class holding only a private constant, "1", for the succeeded action value.
 */
package com.model.response;

public class ResponseUtils {

    private static final String SUCCEEDED_ACTION = "1";

}
