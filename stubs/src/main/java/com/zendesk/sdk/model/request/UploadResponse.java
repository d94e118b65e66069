// Stand-in for Zendesk SDK's UploadResponse (no desk here): the token a kept attachment is known by.
package com.zendesk.sdk.model.request;

public class UploadResponse
{
    private final String mToken;

    public UploadResponse(String token)
    {
        mToken = token;
    }

    public String getToken()
    {
        return mToken;
    }
}
