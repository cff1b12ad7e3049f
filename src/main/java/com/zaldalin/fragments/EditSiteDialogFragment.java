/*
 * Reuses the add dialog to edit a site. The id, name and URL travel in the fragment's arguments,
 * and the fields are filled after the parent has built them. The edit goes to the host's
 * onWebsiteEdited with the site's enabled flag, which is looked up in the shared site list.
 */
package com.zaldalin.fragments;

import android.app.Dialog;
import android.os.Bundle;

import com.galvenex.socialhub.R;
import com.galvenex.socialhub.WebHubApplication;
import com.zaldalin.model.Site;
import com.zaldalin.utils.MyUtils;

/**
 * The add dialog, filled with a site's name and URL, that stores the changes to that site.
 */
public class EditSiteDialogFragment extends AddNewSiteDialogFragment {
    private static final String ARG_ID = "id";
    private static final String ARG_TITLE = "title";
    private static final String ARG_URL = "url";

    public static EditSiteDialogFragment newInstance(int id, String title, String url) {
        EditSiteDialogFragment fragment = new EditSiteDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ID, id);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The parent must run first, since it creates the two EditText fields that are filled
        // next.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        mEtName.setText(getArguments().getString(ARG_TITLE));
        mEtUrl.setText(getArguments().getString(ARG_URL));
        return dialog;
    }

    @Override
    int getTitle() {
        return R.string.dialog_edit_site;
    }

    /**
     * Keeps the site's current enabled flag.
     */
    @Override
    void onSiteEntered(String name, String url) {
        int id = getArguments().getInt(ARG_ID);
        int isEnabled = 0;
        // With no break, the last site whose id matches wins; if no site matches, the edit is
        // stored with 0, disabled.
        for (Site site : WebHubApplication.LIST_WEB_APPS) {
            if (site.getId() == id) {
                isEnabled = site.getIsEnabled();
            }
        }
        ((MyUtils.AddNewSiteListener) getActivity()).onWebsiteEdited(id, name, url, isEnabled);
    }
}
