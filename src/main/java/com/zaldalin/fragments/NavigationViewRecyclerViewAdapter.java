/*
 * Binds each row as the settings list does, then swaps in a click listener that reports the tapped
 * site and its position to the listener.
 */
package com.zaldalin.fragments;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.galvenex.socialhub.WebHubApplication;
import com.zaldalin.model.Site;

import java.util.ArrayList;

/**
 * The home's right drawer: the settings list, except that a tap on any site, enabled or not,
 * reaches the listener.
 */
public class NavigationViewRecyclerViewAdapter extends SettingsItemRecyclerViewAdapter {

    public NavigationViewRecyclerViewAdapter(ArrayList<Site> items, SettingsFragment.OnListFragmentInteractionListener listener, Context context, FragmentManager frm) {
        super(items, listener, context, frm);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // Setting a new listener replaces any that the parent's binding put on llTop.
        holder.llTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position comes from the view's tag, not from the bound parameter it shadows,
                // and it indexes the shared site list; a tap does nothing when no listener was
                // given.
                final int position = (int) view.getTag();
                if (null != mListener) {
                    mListener.onListItemClicked(WebHubApplication.LIST_WEB_APPS.get(position), getClickedItemPosition(position));
                }
            }
        });
    }
}
