// Stand-in for Zendesk SDK's providers (no desk here): keeps attachments under fresh tokens and
// requests with their identity, in this process; answers on the main thread.
package com.zendesk.sdk.network.impl;

import android.os.Handler;
import android.os.Looper;

import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.model.request.UploadResponse;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.UploadProvider;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Attachments and requests stay in this process's memory and are lost with it, while the SDK's
 * providers send them to a Zendesk server that issues the tokens.
 */
public class ProviderStore implements UploadProvider, RequestProvider
{
    private final Map<String, File> mAttachments = new LinkedHashMap<>();
    private final List<CreateRequest> mRequests = new ArrayList<>();
    private final List<Identity> mRequesters = new ArrayList<>();

    public UploadProvider uploadProvider()
    {
        return this;
    }

    public RequestProvider requestProvider()
    {
        return this;
    }

    @Override
    public synchronized void uploadAttachment(String name, File file, String mimeType, final ZendeskCallback<UploadResponse> callback)
    {
        if (file == null || !file.isFile())
        {
            answer(callback, null, "Attachment " + name + " has no readable file: " + file);
            return;
        }
        String token = UUID.randomUUID().toString();
        mAttachments.put(token, file);
        answer(callback, new UploadResponse(token), null);
    }

    @Override
    public synchronized void createRequest(CreateRequest request, ZendeskCallback<CreateRequest> callback)
    {
        Identity identity = ZendeskConfig.INSTANCE.getIdentity();
        if (request == null || identity == null)
        {
            answer(callback, null, "A request needs a request and an identity (ZendeskConfig.setIdentity)");
            return;
        }
        mRequests.add(request);
        mRequesters.add(identity);
        answer(callback, request, null);
    }

    public synchronized File getAttachment(String token)
    {
        return mAttachments.get(token);
    }

    /** The kept requests of one identity, oldest first. */
    public synchronized List<CreateRequest> getRequests(Identity identity)
    {
        List<CreateRequest> list = new ArrayList<>();
        for (int i = 0; i < mRequests.size(); i++)
        {
            if (mRequesters.get(i).equals(identity))
            {
                list.add(mRequests.get(i));
            }
        }
        return list;
    }

    private <T> void answer(final ZendeskCallback<T> callback, final T result, final String error)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (error == null)
                {
                    callback.onSuccess(result);
                }
                else
                {
                    callback.onError(new ErrorResponse(error));
                }
            }
        });
    }
}
