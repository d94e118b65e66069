// Stand-in for Zendesk SDK's ErrorResponse (no desk here): why a support desk call failed.
package com.zendesk.service;

public class ErrorResponse
{
    private final String mReason;

    public ErrorResponse(String reason)
    {
        mReason = reason;
    }

    @Override
    public String toString()
    {
        return mReason;
    }
}
