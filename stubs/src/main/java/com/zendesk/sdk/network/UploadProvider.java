// Stand-in for Zendesk SDK's UploadProvider (no desk here): hands an attachment to the desk.
package com.zendesk.sdk.network;

import com.zendesk.sdk.model.request.UploadResponse;
import com.zendesk.service.ZendeskCallback;

import java.io.File;

public interface UploadProvider
{
    void uploadAttachment(String name, File file, String mimeType, ZendeskCallback<UploadResponse> callback);
}
