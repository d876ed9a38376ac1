/*
 * Builds the update offer from layout dialog_new_apk at 250 by 200 dp and wires its two buttons.
 * The url given to the constructor is parsed only when Download is tapped.
 */
package com.dalredex.healtindex.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dalredex.healtindex.R;
import com.dalredex.healtindex.utils.DialogUtils;

/**
 * Offers a newer version: Download opens its link in the browser, Cancel closes the dialog.
 */
public class NewApkDownloadHintDialog {

    private final Activity activity;
    private final String url;

    public NewApkDownloadHintDialog(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    public void show() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_new_apk, null);
        // showCustomizedDialog shows the dialog and returns it. The dialog is final so both
        // listeners can dismiss it.
        final AlertDialog dialog = DialogUtils.showCustomizedDialog(activity, view, 250, 200);
        view.findViewById(R.id.tvDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // ACTION_VIEW with the parsed url lets the system choose the app that opens the
                // link, such as a browser.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
