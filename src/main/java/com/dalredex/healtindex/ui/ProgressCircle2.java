/*
 * Like ProgressCircle but built on view_progress2, with a data panel for the value and a progress
 * panel for a collection percentage. setCollectProgress switches between the panels, and the gauge
 * ring shows the progress while collecting and stays full otherwise. setData forces the data panel
 * and treats 0 as no reading. Some label sizes change only for English and Japanese locales.
 */
package com.dalredex.healtindex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalredex.healtindex.R;
import com.dalredex.healtindex.base.MyApplication;
import com.dalredex.healtindex.utils.UnitConversionUtils;

import java.text.DecimalFormat;
import java.util.Locale;

public class ProgressCircle2 extends RelativeLayout {
    private ColorCircle2 colorCircle;
    private LinearLayout llData;
    private LinearLayout llProgress;
    private TextView tvData;
    private TextView tvDataName;
    private TextView tvProgress;
    private TextView tvProgressLabel;
    private Context context;
    private float dataFactor = (dip2px(35) * 1.0f - 1) / 750;
    private float dataLabelFactor = (dip2px(13) * 1.0f + 1) / 750;
    private float progressLabelFactor = (dip2px(100) * 1.0f) / 750;

    public ProgressCircle2(Context context) {
        super(context);
        initView(context);
    }

    public ProgressCircle2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProgressCircle2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ProgressCircle2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Pixels from dp with the +0.5 left in the float; 13 dp at density 3 gives 39.5.
     */
    private float dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (float) (dpValue * scale + 0.5);
    }

    private void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_progress2, this, true);
        tvData = view.findViewById(R.id.tvData);
        tvDataName = view.findViewById(R.id.tvDataName);
        colorCircle = view.findViewById(R.id.cc);
        llData = view.findViewById(R.id.llData);
        tvProgress = view.findViewById(R.id.tvProgress);
        tvProgressLabel = view.findViewById(R.id.tvProgressLabel);
        llProgress = view.findViewById(R.id.llProgress);
    }

    /**
     * Only the label text receives this listener.
     */
    public void setLabelClickListener(OnClickListener clickListener) {
        tvDataName.setOnClickListener(clickListener);
    }

    /**
     * Uses a fixed literal label instead of a string resource.
     */
    public void init() {
        tvData.setText("--");
        tvDataName.setText("心率");

        colorCircle.setDrawArrows(false);
    }

    public void setMax(int max) {
        colorCircle.setMax(max);
    }

    public void setMin(int min) {
        colorCircle.setMin(min);
    }

    /**
     * Locales are compared with ==, so the resize happens only when getLocale returns exactly the
     * Locale.ENGLISH or Locale.JAPAN constant. Other locales keep the layout's text size.
     */
    public void setLabel(String label) {
        tvDataName.setText(label);
        if (MyApplication.getLocale() == Locale.ENGLISH) {
            tvDataName.setTextSize(UnitConversionUtils.sp2px(context, 4));
        } else if (MyApplication.getLocale() == Locale.JAPAN) {
            tvDataName.setTextSize(UnitConversionUtils.sp2px(getContext(), 3));
        }
    }

    /**
     * Zero counts as no reading: arrows off and "--" instead of a number, while the gauge value is
     * still set to 0.
     */
    public void setData(float data) {
        if (data == 0) {
            colorCircle.setDrawArrows(false);
        } else {
            colorCircle.setDrawArrows(true);
        }
        llData.setVisibility(VISIBLE);
        llProgress.setVisibility(View.GONE);
        // Showing data leaves collection mode, so the ring is filled to 100.
        colorCircle.setProgress(100);

        if (data != 0) {
            // "#0.0" keeps the leading zero: 0.5 shows 0.5, and 72.25 shows 72.2 under
            // DecimalFormat's default half-even rounding.
            DecimalFormat decimalFormat = new DecimalFormat("#0.0");
            tvData.setText(decimalFormat.format(data));
        } else {
            tvData.setText("--");
        }
        colorCircle.setCurValue(data);


    }

    /**
     * Both 0 and 100 mean not collecting and show the data panel. Values 1 to 99 show, for
     * example, "45%" with the ring at 45. The arrows are turned on in every case.
     */
    public void setCollectProgress(int progress) {
        colorCircle.setDrawArrows(true);
        if (progress == 100 || progress == 0) {
            llData.setVisibility(VISIBLE);
            llProgress.setVisibility(View.GONE);
            colorCircle.setProgress(100);

        } else {
            llData.setVisibility(View.GONE);
            llProgress.setVisibility(VISIBLE);
            tvProgress.setText(progress + "%");
            colorCircle.setProgress(progress);
            // Both locales get the same size of 4, compared by identity as in setLabel.
            if (MyApplication.getLocale() == Locale.ENGLISH) {
                tvProgressLabel.setTextSize(UnitConversionUtils.sp2px(context, 4));
            } else if (MyApplication.getLocale() == Locale.JAPAN) {
                tvProgressLabel.setTextSize(UnitConversionUtils.sp2px(context, 4));
            }
        }

    }

    /**
     * setCollectProgress(0) turns the arrows on, so they are switched off again after it. The
     * gauge is then set to half of max minus min.
     */
    public void reset() {
        tvData.setText("--");
        setCollectProgress(0);
        colorCircle.setDrawArrows(false);
        colorCircle.setCurValue((colorCircle.getMax() - colorCircle.getMin()) / 2f);
    }
}
