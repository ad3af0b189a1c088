package com.taldatia.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Progress dialog as a support DialogFragment. Its "TITLE" and "MESSAGE" arguments are string
 * resource ids.
 */
public class ProgressDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.ProgressDialog dialog = new android.app.ProgressDialog(getActivity());
        dialog.setTitle(getArguments().getInt("TITLE"));
        dialog.setMessage(getString(getArguments().getInt("MESSAGE")));
        return dialog;
    }
}
