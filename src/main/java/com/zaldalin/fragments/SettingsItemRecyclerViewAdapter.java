/*
 * Binds each entry of the static WebHubApplication.LIST_WEB_APPS to a row with a numbered title,
 * URL, enable checkbox, edit and delete icons; rows with an empty URL are read-only. Each bind
 * stores the row's position in view tags and attaches fresh listeners that read the tag back at
 * click time. Delete asks for confirmation, deletes by id through WebSiteDbAdapter, reloads both
 * static lists from the database, then tells the listener. Edit opens EditSiteDialogFragment, a
 * tap on an enabled row reports a click, and checkbox changes go to onListItemUpdated, subject to
 * the application's enable and disable limits.
 */
package com.zaldalin.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldalin.database.WebSiteDbAdapter;
import com.zaldalin.model.Site;
import com.galvenex.socialhub.R;
import com.galvenex.socialhub.WebHubApplication;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} that displays the sites of {@link WebHubApplication#LIST_WEB_APPS} and makes calls to the
 * specified {@link SettingsFragment.OnListFragmentInteractionListener}.
 */
public class SettingsItemRecyclerViewAdapter extends RecyclerView.Adapter<SettingsItemRecyclerViewAdapter.ViewHolder> {

    /**
     * May be null; every call site checks it first.
     */
    final SettingsFragment.OnListFragmentInteractionListener mListener;
    Context context;
    FragmentManager frManager;
    /**
     * A new database adapter is created, opened and closed for each confirmed delete.
     */
    private WebSiteDbAdapter mDbHelper;
    // Set while binding so that programmatic check changes are ignored by the listener
    private boolean onBind;
    /**
     * Scratch list that first receives all sites, then only the enabled ones, during a delete.
     */
    ArrayList<Site> siteListTemp;
    /**
     * The items argument is not kept: item count and binding read WebHubApplication.LIST_WEB_APPS
     * directly.
     */
    public SettingsItemRecyclerViewAdapter(ArrayList<Site> items, SettingsFragment.OnListFragmentInteractionListener listener,Context context,FragmentManager frm) {
        mListener = listener;
        this.context = context;
        this.frManager = frm;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // A site with an empty URL shows only its title and a disabled checkbox, so it cannot be
        // edited, deleted or toggled.
        if(WebHubApplication.LIST_WEB_APPS.get(position).getUrl().isEmpty()){

            Log.i("","######position added EMPTY"+WebHubApplication.LIST_WEB_APPS.get(position).getTitle() + " at position-> "+position+" >>>> enabled= "+(WebHubApplication.LIST_WEB_APPS.get(position).getIsEnabled()==1));

            holder.ivDelete.setVisibility(View.GONE);
            holder.ivEdit.setVisibility(View.GONE);
            holder.tvTitle.setVisibility(View.VISIBLE);
            // The number is 1-based, e.g. position 0 with title "News" shows "1. News".
            holder.tvTitle.setText(""+(position+1)+". "+WebHubApplication.LIST_WEB_APPS.get(position).getTitle());
            holder.tvUrl.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            // A recycled holder still carries the checked listener from its previous bind, and its
            // tag still holds the old position until the tags are reset below. Without the flag,
            // this setChecked would send a false update.
            onBind = true;
            holder.checkBox.setChecked(WebHubApplication.LIST_WEB_APPS.get(position).getIsEnabled()==1);
            onBind = false;
            holder.checkBox.setEnabled(false);

        }else{
            // Every view is set visible and enabled again because a recycled holder may come from
            // an empty-URL row that hid or disabled them.
            holder.ivDelete.setVisibility(View.VISIBLE);
            holder.ivEdit.setVisibility(View.VISIBLE);
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvUrl.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setEnabled(true);

            Log.i("","######position added "+WebHubApplication.LIST_WEB_APPS.get(position).getTitle() + " at position-> "+position+" >>>> enabled= "+(WebHubApplication.LIST_WEB_APPS.get(position).getIsEnabled()==1));

            holder.tvTitle.setText(""+(position+1)+". "+WebHubApplication.LIST_WEB_APPS.get(position).getTitle());
            holder.tvUrl.setText(""+WebHubApplication.LIST_WEB_APPS.get(position).getUrl());

            onBind = true;
            holder.checkBox.setChecked(WebHubApplication.LIST_WEB_APPS.get(position).getIsEnabled()==1);
            onBind = false;
        }

        // Tags are read when a listener fires, so each handler acts on the position of the row's
        // latest bind.
        holder.ivDelete.setTag(position);
        holder.ivEdit.setTag(position);
        holder.tvTitle.setTag(position);
        holder.tvUrl.setTag(position);
        holder.checkBox.setTag(position);
        holder.llTop.setTag(position);
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int position = (int) view.getTag();
                Log.i("","#position delete position "+position);
                // When deletion is not allowed, no dialog appears and the listener gets false.
                if(WebHubApplication.canSitesDeleted()) {
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
                    alertbox.setMessage(context.getResources().getString(R.string.alert_delete));

                    alertbox.setPositiveButton(context.getResources().getString(R.string.alert_exit_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mDbHelper = new WebSiteDbAdapter(context);
                            mDbHelper.open();
                            // The site is deleted by its database id, not by its list position.
                            mDbHelper.deleteWebsiteDBItem(WebHubApplication.LIST_WEB_APPS.get(position).getId().intValue());
                            siteListTemp = mDbHelper.fetchAllFromWebsiteDB();
                            // clear and addAll refill the existing static list objects in place,
                            // so anything holding those lists sees the reloaded contents.
                            WebHubApplication.LIST_WEB_APPS.clear();
                            WebHubApplication.LIST_WEB_APPS.addAll(siteListTemp);
                            siteListTemp = mDbHelper.fetchAllEnabledFromWebsiteDB();
                            mDbHelper.close();
                            WebHubApplication.LIST_ENABLED_WEB_APPS.clear();
                            WebHubApplication.LIST_ENABLED_WEB_APPS.addAll(siteListTemp);
                            if (null != mListener ) {
                                // The adapter does not call notifyDataSetChanged after a delete;
                                // refreshing the rows is left to the listener.
                                mListener.onListItemDeleted(true);
                            }
                        }
                    });

                    alertbox.setNegativeButton(context.getResources().getString(R.string.alert_exit_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alertbox.setIcon(R.mipmap.ic_launcher);

                    alertbox.show();
                }else{
                    if (null != mListener ) {
                        mListener.onListItemDeleted(false);
                    }
                }

            }
        });
        holder.ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int position = (int) view.getTag();
                Log.i("","#dev edit position "+position);

              try    {
                // The dialog is built from the id, title and URL of the site at the tagged
                // position.
                EditSiteDialogFragment newFragment = EditSiteDialogFragment.newInstance(WebHubApplication.LIST_WEB_APPS.get(position).getId(),
                        WebHubApplication.LIST_WEB_APPS.get(position).getTitle(),
                        WebHubApplication.LIST_WEB_APPS.get(position).getUrl());
                newFragment.show(frManager, "edit");
                } catch (NumberFormatException e) {
                  e.printStackTrace();
                }
            }
        });
        holder.llTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int position = (int) view.getTag();
                Log.i("","#dev llTop position "+position);
                // Taps on disabled sites are ignored.
                if (null != mListener && WebHubApplication.LIST_WEB_APPS.get(position).getIsEnabled()==1) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListItemClicked(WebHubApplication.LIST_WEB_APPS.get(position),getClickedItemPosition(position));
                }

            }
        });

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                try{
                final int position = (int) compoundButton.getTag();
                Log.i("","######position onCheckedChanged "+WebHubApplication.LIST_WEB_APPS.get(position).getTitle()+" at position-> "+position + " >>>> enabled= "+(WebHubApplication.LIST_WEB_APPS.get(position).getIsEnabled()==1));

                // Changes made during binding are skipped; only user toggles and the delayed
                // revert below get past this check.
                if(!onBind) {
                    // Maps the box state to the stored flag: checked gives 1 and unchecked gives
                    // 0.
                    int isEnabled = (isChecked) ? 1 : 0;
                    int old = WebHubApplication.LIST_WEB_APPS.get(position).getIsEnabled();
                    Log.i("Recyclerviewadapter","###########dev WebHubApplication.canSitesDisabled() "+WebHubApplication.canSitesDisabled());
                    Log.i("Recyclerviewadapter","###########dev WebHubApplication.canSitesEnabled() "+WebHubApplication.canSitesEnabled());

                    // When disabling is not allowed and the box was unchecked, the listener gets
                    // the change with updateCounter false, and every row is then rebound from the
                    // list. A check in this state falls through to the normal update.
                    if(!WebHubApplication.canSitesDisabled()){
                        if (null != mListener && !isChecked) {
                            mListener.onListItemUpdated(WebHubApplication.LIST_WEB_APPS.get(position).getId(),
                                    WebHubApplication.LIST_WEB_APPS.get(position).getTitle(),
                                    WebHubApplication.LIST_WEB_APPS.get(position).getUrl(), isEnabled, false);
                            notifyDataSetChanged();
                            return;
                        }

                    } else if(!WebHubApplication.canSitesEnabled()){
                        if (null != mListener && isChecked) {
                            AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
                            alertbox.setMessage(context.getResources().getString(R.string.alert_cant_enable1)+" 4 "+context.getResources().getString(R.string.alert_cant_enable2));
                            alertbox.setPositiveButton(context.getResources().getString(R.string.alert_exit_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertbox.setIcon(R.mipmap.ic_launcher);
                            alertbox.show();
                            // Reverts the box after 50 ms through the view's queue rather than
                            // inside this callback. The revert re-enters this listener with
                            // isChecked false and normally sends nothing, because old and isEnabled
                            // are then both 0.
                            holder.checkBox.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    holder.checkBox.setChecked(false);
                                }
                            }, 50);
                            return;
                        }
                    }
                    Log.i("Recyclerviewadapter","###########dev WebHubApplication.canSitesEnabled() "+WebHubApplication.canSitesEnabled());
                    Log.i("Recyclerviewadapter","###########dev old "+old+", isEnabled "+isEnabled);
                    // An update is sent only when the state really changes. For example, old 0 and
                    // a checked box give isEnabled 1, so the listener gets it with updateCounter
                    // true.
                    if (null != mListener && old!=isEnabled) {
                        mListener.onListItemUpdated(WebHubApplication.LIST_WEB_APPS.get(position).getId(),
                                WebHubApplication.LIST_WEB_APPS.get(position).getTitle(),
                                WebHubApplication.LIST_WEB_APPS.get(position).getUrl(),isEnabled,true);
                        notifyDataSetChanged();
                    }

                    Log.i("Recyclerviewadapter","###########dev b="+isChecked+" "+WebHubApplication.LIST_ENABLED_WEB_APPS.size()+" WebHubApplication.canSitesEnabled() "+WebHubApplication.canSitesEnabled());

                }
                }catch(IndexOutOfBoundsException e){
                    Log.i("","######position onCheckedChanged IndexOutOfBoundsException");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the static list, so changes to it show only after a notify call.
        return WebHubApplication.LIST_WEB_APPS.size();
    }

    /**
     * Looks up a row's views once, so binding only sets their text, visibility, tags and
     * listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        TextView tvTitle;
        TextView tvUrl;
        ImageView ivEdit;
        ImageView ivDelete;
        LinearLayout llTop;
        CheckBox checkBox;
        public Site mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvUrl = (TextView) view.findViewById(R.id.tv_url);
            ivEdit = (ImageView) view.findViewById(R.id.iv_edit);
            ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
            llTop = (LinearLayout) view.findViewById(R.id.ll_top);
            checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + tvTitle.getText() + "'";
        }
    }

    // Index of the item among the enabled sites only
    int getClickedItemPosition(int position){
        // Counts the enabled sites before position. For example, enabled flags [1,0,1,1] and
        // position 3 give 2.
        int pos=0;
        for(int i=0;i<position;i++){
            try {
                Site site = WebHubApplication.LIST_WEB_APPS.get(i);
                if(site.getIsEnabled()==1){
                    pos++;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return pos;
    }
}
