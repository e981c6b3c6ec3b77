package com.pellalix.channelagent;

/** What a login hands to the engine: the account id and the session token. */
public class LoginData {
    private String accountId;
    private String token;

    public String GetAccountId() {
        return accountId;
    }

    public void SetAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String GetToken() {
        return token;
    }

    public void SetToken(String token) {
        this.token = token;
    }
}
