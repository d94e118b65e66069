// Stand-in for Zendesk SDK's ZendeskCallback (no desk here): the answer of a support desk call.
package com.zendesk.service;

public abstract class ZendeskCallback<T>
{
    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
