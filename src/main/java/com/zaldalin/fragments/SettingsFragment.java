/*
 * Shows the shared site list held in WebHubApplication.LIST_WEB_APPS in a RecyclerView, with
 * buttons to add a site and to share a text, and a hint view that fades. The host activity must
 * implement OnListFragmentInteractionListener. onAttach keeps it as mListener, and onCreateView
 * hands it to the row adapter, which reports clicks, toggles and deletions back to the activity.
 * Other code calls updateUi after changing the shared list so that the rows are redrawn.
 */
package com.zaldalin.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaldalin.model.Site;
import com.zaldalin.view.AlphaTextView;
import com.galvenex.socialhub.R;
import com.galvenex.socialhub.WebHubApplication;

/**
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class SettingsFragment extends Fragment {

    /**
     * Key in the arguments bundle under which newInstance stores the column count and onCreate
     * reads it.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * A value of 1 or less gives a single-column linear list.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    RecyclerView recyclerView;
    AlphaTextView alphaTextView;
    static int mCount = 0;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SettingsFragment() {
    }

    /**
     * Passing the count through arguments rather than a field lets it survive when the system
     * recreates the fragment with the empty constructor.
     */
    @SuppressWarnings("unused")
    public static SettingsFragment newInstance(int columnCount) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built directly with the constructor has no arguments, so mColumnCount keeps
        // its default of 1.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_list, container, false);
        ImageView ivAdd = (ImageView) view.findViewById(R.id.iv_add);
        ImageView ivShare = (ImageView) view.findViewById(R.id.iv_share);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // Any exception while finding or configuring the hint is caught here, so the list setup
        // below still runs.
        try {
            alphaTextView = (AlphaTextView) view.findViewById(R.id.tvHintBottom);
            alphaTextView.setDuration(10000);
            alphaTextView.setIsVisible(false);
            alphaTextView.show();
            alphaTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the hint stops it.
                    alphaTextView.stop();
                }
            });
        }catch (Exception e){

        }
        Context context = view.getContext();

        // For example, 3 gives a grid of three columns, while 0 or 1 gives a vertical list.
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }
        // onAttach runs before onCreateView, so mListener is already set here. Dialogs opened from
        // rows use the activity's fragment manager.
        recyclerView.setAdapter(new
                SettingsItemRecyclerViewAdapter(WebHubApplication.LIST_WEB_APPS, mListener, getActivity(), getActivity().getSupportFragmentManager()));
        ivAdd.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                addSite();
            }
        });
        ivShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Log.i("","#dev shareUrl");
                // The shared text comes from the aboutus_share string resource.
                shareUrl(getResources().getString(R.string.aboutus_share));
            }
        });
        return view;
    }

    public void addSite(){
        Log.i("","#dev add");
        // The limit check is done by the application class. When no more sites may be added, only
        // a toast is shown.
        if(WebHubApplication.canNewSitesAdded()) {
            showAddSiteDialog();
        }else{
            Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.toast_exceed),Toast.LENGTH_SHORT).show();
        }
    }

    public void updateUi(){
        try {
            Log.i("","dev updateUI ");
            // The null check covers a call made before onCreateView has set up the list.
            if(recyclerView!=null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the system chooser for a plain-text ACTION_SEND with the given text as its body.
     */
    public void shareUrl(String url){

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, "");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "App for Android");
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    void showAddSiteDialog(){
        AddNewSiteDialogFragment newFragment = AddNewSiteDialogFragment.newInstance();
        newFragment.show(getActivity().getSupportFragmentManager(), "dialog");

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here makes a host without the interface fail as soon as it attaches, not later
        // on a row click.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the fragment from keeping the detached activity.
        mListener = null;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * Sent when an enabled row is tapped. itemPosition counts only the enabled sites before
         * it.
         */
        void onListItemClicked(Site site, int itemPosition);
        /**
         * Sent when a row's checkbox changes; isEnabled is 1 or 0.
         */
        void onListItemUpdated(int id, String title, String url, int isEnabled, boolean updateCounter);
        /**
         * true after a confirmed delete; false when deleting is not allowed.
         */
        void onListItemDeleted(boolean isDeleted);
    }
}
