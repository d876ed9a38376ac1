/*
 * Shows a nearly full-screen dialog listing the given abnormal-wave packages in a vertical
 * RecyclerView through UnNorWaveAdapter. The constructor only stores the activity and the list.
 * showDialog creates and shows the AlertDialog, inflates the layout, binds the list, then puts the
 * layout into the dialog window and resizes that window.
 */
package com.dalredex.healtindex.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalredex.healtindex.R;
import com.dalredex.healtindex.adapter.UnNorWaveAdapter;
import com.dalredex.healtindex.core.ArrhythmiaTool;
import com.dalredex.healtindex.utils.UnitConversionUtils;

import java.util.List;

public class ArrhythmiaDialog {

    private RecyclerView rvList;
    private List<ArrhythmiaTool.UnNorWavePackage> mList;
    private View view;
    private Activity activity;

    public ArrhythmiaDialog(Activity activity, List<ArrhythmiaTool.UnNorWavePackage> mList) {
        this.activity = activity;
        this.mList = mList;
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        // show() comes before getWindow().setContentView, so the content the AlertDialog installs
        // when shown is replaced by the inflated layout rather than replacing it.
        dialog.show();
        view = LayoutInflater.from(activity).inflate(R.layout.dialog_arrhythmia, null);
        // initView must run before initData, which reads rvList.
        initView();
        initData();
        initListener();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // The window size is the getWidthForDp and getHeightForDp values reduced by 15 and 30 dp
        // and converted back to pixels; for values of 360 and 640 the window is 345 × 610 dp.
        p.width = UnitConversionUtils.dip2px(activity, UnitConversionUtils.getWidthForDp(activity) - 15);
        p.height = UnitConversionUtils.dip2px(activity, UnitConversionUtils.getHeightForDp(activity) - 30);
        dialog.getWindow().setAttributes(p);
        // With a transparent window background, only what the inflated layout draws itself is
        // visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void initView() {
        rvList = view.findViewById(R.id.rvList);
    }

    private void initData() {
        UnNorWaveAdapter adapter = new UnNorWaveAdapter(R.layout.viewholder_unnorwave, mList);
        rvList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvList.setLayoutManager(layoutManager);
    }

    private void initListener() {

    }
}
