/*
 * Paging response adding a single address string.
 */
package com.model.response;

public class GetAddressResponse extends PagingResponse {

    private String address;
}
