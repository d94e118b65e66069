// Stand-in for Zendesk SDK's Identity (no desk here): who a support request comes from.
package com.zendesk.sdk.model.access;

public interface Identity
{
}
