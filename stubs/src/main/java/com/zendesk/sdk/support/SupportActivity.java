// Stand-in for Zendesk SDK's SupportActivity (no desk here): lists the kept support requests of the current identity.
package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub lists the current identity's kept requests, while the SDK's SupportActivity shows Help
 * Center content; here the collapsed flag only hides each description.
 */
public class SupportActivity extends Activity
{
    private static final String EXTRA_CATEGORIES_COLLAPSED = "categories_collapsed";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Identity identity = ZendeskConfig.INSTANCE.getIdentity();
        boolean collapsed = getIntent().getBooleanExtra(EXTRA_CATEGORIES_COLLAPSED, false);
        List<String> lines = new ArrayList<>();
        for (CreateRequest request : ZendeskConfig.INSTANCE.provider().getRequests(identity))
        {
            // Collapsed shows each request's subject only; expanded adds its description.
            lines.add(collapsed ? request.getSubject() : request.getSubject() + "\n" + request.getDescription());
        }
        if (lines.isEmpty())
        {
            lines.add("No support requests yet");
        }
        setTitle("Support: " + identity);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        setContentView(listView);
    }

    public static class Builder
    {
        private boolean mCategoriesCollapsed;

        public Builder withCategoriesCollapsed(boolean categoriesCollapsed)
        {
            mCategoriesCollapsed = categoriesCollapsed;
            return this;
        }

        public void show(Context context)
        {
            Intent intent = new Intent(context, SupportActivity.class).putExtra(EXTRA_CATEGORIES_COLLAPSED, mCategoriesCollapsed);
            if (!(context instanceof Activity))
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
