// Stand-in for Zendesk SDK's ZendeskConfig (no desk here): the current identity and the in-process desk.
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.access.Identity;

public enum ZendeskConfig
{
    INSTANCE;

    private final ProviderStore mProvider = new ProviderStore();
    private Identity mIdentity;

    public void setIdentity(Identity identity)
    {
        mIdentity = identity;
    }

    public Identity getIdentity()
    {
        return mIdentity;
    }

    public ProviderStore provider()
    {
        return mProvider;
    }
}
