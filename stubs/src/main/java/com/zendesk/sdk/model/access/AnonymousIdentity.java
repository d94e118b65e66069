// Stand-in for Zendesk SDK's AnonymousIdentity (no desk here): a name and an email, equal by value.
package com.zendesk.sdk.model.access;

public class AnonymousIdentity implements Identity
{
    private String mName;
    private String mEmail;

    public String getName()
    {
        return mName;
    }

    public String getEmail()
    {
        return mEmail;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof AnonymousIdentity && other.toString().equals(toString());
    }

    @Override
    public int hashCode()
    {
        return toString().hashCode();
    }

    @Override
    public String toString()
    {
        return mName + " <" + mEmail + ">";
    }

    public static class Builder
    {
        private final AnonymousIdentity mIdentity = new AnonymousIdentity();

        public Builder withNameIdentifier(String name)
        {
            mIdentity.mName = name;
            return this;
        }

        public Builder withEmailIdentifier(String email)
        {
            mIdentity.mEmail = email;
            return this;
        }

        public Identity build()
        {
            return mIdentity;
        }
    }
}
