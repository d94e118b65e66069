// Stand-in for Zendesk SDK's CreateRequest (no desk here): a support request's subject, description and attachment tokens.
package com.zendesk.sdk.model.request;

import java.util.List;

public class CreateRequest
{
    private String mSubject;
    private String mDescription;
    private List<String> mAttachments;

    public String getSubject()
    {
        return mSubject;
    }

    public void setSubject(String subject)
    {
        mSubject = subject;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(String description)
    {
        mDescription = description;
    }

    public List<String> getAttachments()
    {
        return mAttachments;
    }

    public void setAttachments(List<String> attachments)
    {
        mAttachments = attachments;
    }

    @Override
    public String toString()
    {
        return mSubject + "\n" + mDescription + "\nAttachments:" + mAttachments;
    }
}
