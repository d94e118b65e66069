// Stand-in for Zendesk SDK's RequestProvider (no desk here): files a support request.
package com.zendesk.sdk.network;

import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.service.ZendeskCallback;

public interface RequestProvider
{
    void createRequest(CreateRequest request, ZendeskCallback<CreateRequest> callback);
}
