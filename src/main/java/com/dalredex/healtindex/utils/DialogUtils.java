package com.dalredex.healtindex.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import me.jessyan.autosize.AutoSizeCompat;

/**
 * The app's two dialog forms: a yes/no question, and a customised dialog showing a given view.
 */
public class DialogUtils {

    /**
     * Yes and no each dismiss the dialog after calling onYes or onNo; onDismiss follows every
     * dismissal, including Back.
     */
    public static void show(Context context, String message, String yes, String no, final OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onYes();
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNo();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onDismiss();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Shows a cancelable dialog whose whole window is the given view, widthDp x heightDp, on a
     * transparent background. The window content is set after show(), which would otherwise
     * install the default AlertDialog layout over it.
     */
    public static AlertDialog showCustomizedDialog(Context context, View view, int widthDp, int heightDp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        AutoSizeCompat.autoConvertDensity(context.getResources(), 360f, true);
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = UnitConversionUtils.dip2px(context, widthDp);
        params.height = UnitConversionUtils.dip2px(context, heightDp);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    public interface OnClickListener {
        void onYes();

        void onNo();

        void onDismiss();
    }
}
