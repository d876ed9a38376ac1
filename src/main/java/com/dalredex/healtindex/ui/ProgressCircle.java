/*
 * Compound view that inflates view_progress and shows a reading as text inside a ColorCircle
 * gauge, with a Circle overlay that can cover it. Callers set the gauge range with setMin and
 * setMax, then push values with setData, which turns the gauge arrows on. init and reset bring
 * back the "--" placeholder with the arrows off.
 */
package com.dalredex.healtindex.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalredex.healtindex.R;

import java.text.DecimalFormat;

public class ProgressCircle extends RelativeLayout {
    private Circle cCover;
    private ColorCircle colorCircle;
    private TextView tvData;
    private TextView tvDataName;
    private Context context;
    /**
     * Field initializers run after super() returns, so getResources() inside dip2px already works
     * here.
     */
    private float dataFactor = (dip2px(35) * 1.0f - 1) / 750;
    private float dataLabelFactor = (dip2px(15) * 1.0f + 1) / 750;

    public ProgressCircle(Context context) {
        super(context);
        initView(context);
    }

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProgressCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ProgressCircle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Converts dp to pixels and keeps the +0.5 in the float result; 35 dp at density 2 gives 70.5.
     */
    private float dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (float) (dpValue * scale + 0.5);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // lookups below find them.
        View view = LayoutInflater.from(context).inflate(R.layout.view_progress, this, true);
        tvData = view.findViewById(R.id.tvData);
        tvDataName = view.findViewById(R.id.tvDataName);
        colorCircle = view.findViewById(R.id.cc);
        cCover = view.findViewById(R.id.cCover);
    }

    public void setCoverVisible(boolean visible) {
        if (visible) cCover.setVisibility(VISIBLE);
        else cCover.setVisibility(GONE);
    }

    /**
     * Placeholder state: "--" with no arrows, and the cover made white at 70% opacity.
     */
    public void init() {
        tvData.setText("--");
        tvDataName.setText(context.getString(R.string.hate_label));
        colorCircle.setDrawArrows(false);
        cCover.setCircleColor(Color.WHITE);
        cCover.setAlpha(0.7f);
    }

    public void setMax(int max) {
        colorCircle.setMax(max);
    }

    public void setMin(int min) {
        colorCircle.setMin(min);
    }

    public void setLabel(String label) {
        tvDataName.setText(label);
    }

    public void setCircleType(int circleType) {
        colorCircle.setCircleType(circleType);
    }

    public void setData(int data) {
        // The integer is shown as is, with no formatting.
        tvData.setText("" + data);
        colorCircle.setCurValue(data);
        colorCircle.setDrawArrows(true);
    }

    /**
     * Formats with "#.0", giving one decimal and no leading zero: 12.34 shows 12.3 and 0.5 shows
     * .5.
     */
    public void setData(float data) {
        colorCircle.setDrawArrows(true);
        DecimalFormat decimalFormat = new DecimalFormat("#.0");
        tvData.setText(decimalFormat.format(data));
        colorCircle.setCurValue(data);
    }

    public void reset() {
        tvData.setText("--");
        colorCircle.setDrawArrows(false);
        setCoverVisible(false);
        // Sets the gauge to half of max minus min; for example, min 40 and max 200 give 80.
        colorCircle.setCurValue((colorCircle.getMax() - colorCircle.getMin()) / 2f);
    }
}
