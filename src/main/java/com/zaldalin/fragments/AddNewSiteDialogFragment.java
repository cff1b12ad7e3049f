/*
 * Builds a dialog with name and URL fields and passes the trimmed text to the host activity once
 * both fields hold something. onCreateDialog creates the two fields, which a subclass reads and
 * fills after calling it. getTitle and onSiteEntered are the hooks a subclass overrides to change
 * the title and where the entry goes.
 */
package com.zaldalin.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.galvenex.socialhub.R;
import com.zaldalin.utils.MyUtils;

/**
 * Asks for a site's name and URL and hands them to the host activity's
 * {@link MyUtils.AddNewSiteListener}. An empty field is refused and the dialog stays.
 */
public class AddNewSiteDialogFragment extends DialogFragment {
    /**
     * Set in onCreateDialog and null before it runs.
     */
    EditText mEtName;
    EditText mEtUrl;

    public static AddNewSiteDialogFragment newInstance() {
        return new AddNewSiteDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_site, null);
        mEtName = (EditText) view.findViewById(R.id.et_name);
        mEtUrl = (EditText) view.findViewById(R.id.et_url);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getTitle())
                .setView(view)
                .setPositiveButton(R.string.dialog_ok, null)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
        // The OK button is wired after showing, so that a refused entry keeps the dialog open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns the button only once the dialog is shown; this listener
                // replaces the builder's, so the dialog closes only through dismiss() below.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The single & evaluates both checks, so two empty fields both get their
                        // error mark at once instead of only the first.
                        if (isFilled(mEtName) & isFilled(mEtUrl)) {
                            onSiteEntered(mEtName.getText().toString().trim(), mEtUrl.getText().toString().trim());
                            dismiss();
                        }
                    }
                });
            }
        });
        return dialog;
    }

    int getTitle() {
        return R.string.dialog_add_site;
    }

    private boolean isFilled(EditText field) {
        // Text made only of spaces counts as empty, matching the trim applied before the entry is
        // passed on.
        if (field.getText().toString().trim().isEmpty()) {
            field.setError(getString(R.string.error_empty_field));
            return false;
        }
        return true;
    }

    /**
     * The host activity must implement AddNewSiteListener, or the cast throws ClassCastException.
     */
    void onSiteEntered(String name, String url) {
        ((MyUtils.AddNewSiteListener) getActivity()).onWebsiteAdded(name, url);
    }
}
