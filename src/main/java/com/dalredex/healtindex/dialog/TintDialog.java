/*
 * Base of the single-message notice dialogs. Each subclass supplies only a string resource, and
 * show inflates dialog_tint, sets the message, opens it at 250 by 250 dp and makes rlIKnow dismiss
 * it.
 */
package com.dalredex.healtindex.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalredex.healtindex.R;
import com.dalredex.healtindex.utils.DialogUtils;

/**
 * A message and an "I know" button that closes it (layout dialog_tint).
 */
abstract class TintDialog {

    private final Context context;
    private final int messageRes;

    TintDialog(Context context, int messageRes) {
        this.context = context;
        this.messageRes = messageRes;
    }

    public void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tint, null);
        TextView tvMsg = view.findViewById(R.id.tvMsg);
        // setText with an int resolves a string resource, so messageRes must be one.
        tvMsg.setText(messageRes);
        final AlertDialog dialog = DialogUtils.showCustomizedDialog(context, view, 250, 250);
        view.findViewById(R.id.rlIKnow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
