/*
 * Paging response adding time and distance strings.
 */
package com.model.response;

public class PathResponse extends PagingResponse {

    private String time;
    private String distance;
}
