/*
 * Paging response adding a URL and a member balance, both strings with plain accessors; the
 * balance is text, so arithmetic needs parsing first.
 */
package com.model.response;

public class GetNLResponse extends PagingResponse {

    private String url;
    private String memberBalance;

    public String getMemberBalance() {
        return memberBalance;
    }

    public void setMemberBalance(String memberBalance) {
        this.memberBalance = memberBalance;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
