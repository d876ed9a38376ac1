/*
 * Shows a near screen-sized dialog that explains the app's scores, with four tabs (fatigue, press,
 * balance, HR). Each tab replaces the explanation text and highlights itself. showExplainDialog
 * inflates the layout into the view field, then initView looks up the child views, and only then
 * does initListener wire the tabs. The fatigue, press and HR tabs show llPane1 and fill its six
 * shared level rows with their own strings, while balance shows llPane2 instead. The rlIKnow row
 * closes the dialog.
 */
package com.dalredex.healtindex.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalredex.healtindex.R;
import com.dalredex.healtindex.utils.UnitConversionUtils;

public class ExplainDialog {

    private Activity activity;
    /**
     * The inflated layout that initView reads its children from; each showExplainDialog call
     * inflates a fresh one and overwrites it and every view field below.
     */
    private View view;

    private RelativeLayout rlFatigue, rlPress, rlBalance, rlHR, rlIKnow;
    /**
     * The six level rows are shared by the fatigue, press and HR tabs and are rewritten on every
     * click of one of those tabs.
     */
    private TextView tvExplain, tvLevel1, tvLevel2, tvLevel3, tvLevel4, tvLevel5, tvLevel6;
    private LinearLayout llPane1, llPane2;

    private TextView tvSpecial;

    public ExplainDialog(Activity activity) {
        this.activity = activity;
    }

    public void showExplainDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        // The dialog is created and shown with no content; its window content is replaced by the
        // inflated layout further down.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // With no parent given, the root's layout size is not used, so the window size is set
        // explicitly below.
        view = LayoutInflater.from(activity).inflate(R.layout.dialog_explain, null);

        // initView must run before initListener and before the rlIKnow listener, because both read
        // the fields it fills and would otherwise hit null.
        initView();
        initListener();

        // The lambda parameter shadows the view field; the handler only dismisses the dialog
        // captured from this call.
        rlIKnow.setOnClickListener(view -> {
            alertDialog.dismiss();
        });

        alertDialog.getWindow().setContentView(view);
        // Clearing these flags lets the window take focus and work with the input method, and the
        // soft input mode asks for the keyboard to be shown.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Size is the screen size in dp from UnitConversionUtils, less a margin in dp, turned into
        // pixels. It is applied after show, when the window already exists.
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // For example, a screen of 360 by 640 dp gives a window of 345 by 610 dp before conversion
        // to pixels.
        params.width = UnitConversionUtils.dip2px(activity, UnitConversionUtils.getWidthForDp(activity) - 15);
        params.height = UnitConversionUtils.dip2px(activity, UnitConversionUtils.getHeightForDp(activity) - 30);
        alertDialog.getWindow().setAttributes(params);
        // The transparent window background means only the layout's own drawing is visible around
        // the content.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void initView() {
        rlFatigue = view.findViewById(R.id.rlFatigue);
        rlPress = view.findViewById(R.id.rlPress);
        rlBalance = view.findViewById(R.id.rlBalance);
        rlHR = view.findViewById(R.id.rlHR);
        tvExplain = view.findViewById(R.id.tvExplain);
        tvLevel1 = view.findViewById(R.id.tvLevel1);
        tvLevel4 = view.findViewById(R.id.tvLevel4);
        tvLevel2 = view.findViewById(R.id.tvLevel2);
        tvLevel5 = view.findViewById(R.id.tvLevel5);
        tvLevel3 = view.findViewById(R.id.tvLevel3);
        tvLevel6 = view.findViewById(R.id.tvLevel6);
        rlIKnow = view.findViewById(R.id.rlIKnow);
        llPane1 = view.findViewById(R.id.llPane1);
        llPane2 = view.findViewById(R.id.llPane2);

        tvSpecial = view.findViewById(R.id.tvSpecial);
        // The text is set here from a literal rather than from a string resource.
        tvSpecial.setText("<1");
    }

    /**
     * Every tab handler follows the same order: set pane visibility, set the explanation, reset
     * all four tab backgrounds, then highlight its own tab. The reset must come before the
     * highlight, or the highlight would be painted over.
     */
    private void initListener() {
        rlBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The level rows are not touched here, so llPane1 still holds the last metric's
                // texts when another tab shows it again.
                llPane1.setVisibility(View.GONE);
                llPane2.setVisibility(View.VISIBLE);
                tvExplain.setText(activity.getResources().getString(R.string.score_balance_explain));
                setAllDefaultBackgroundColor();
                rlBalance.setBackgroundColor(activity.getResources().getColor(R.color.dialogExplainPress));
            }
        });
        rlFatigue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llPane1.setVisibility(View.VISIBLE);
                llPane2.setVisibility(View.GONE);
                tvExplain.setText(activity.getResources().getString(R.string.score_fatigue_explain));
                setAllDefaultBackgroundColor();
                rlFatigue.setBackgroundColor(activity.getResources().getColor(R.color.dialogExplainPress));
                // The level texts are filled after llPane1 is made visible; the press and HR
                // handlers repeat the same pattern with their own strings.
                setTextLevelForFatigue();
            }
        });
        rlPress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llPane1.setVisibility(View.VISIBLE);
                llPane2.setVisibility(View.GONE);
                tvExplain.setText(activity.getResources().getString(R.string.score_press_explain));
                setAllDefaultBackgroundColor();
                rlPress.setBackgroundColor(activity.getResources().getColor(R.color.dialogExplainPress));
                setTextLevelForPress();
            }
        });
        rlHR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llPane1.setVisibility(View.VISIBLE);
                llPane2.setVisibility(View.GONE);
                tvExplain.setText(activity.getResources().getString(R.string.hr_strength_explain));
                setAllDefaultBackgroundColor();
                rlHR.setBackgroundColor(activity.getResources().getColor(R.color.dialogExplainPress));
                setTextLevelForHR();
            }
        });
    }

    /**
     * Maps six fatigue string resources, in order, onto tvLevel1 to tvLevel6.
     */
    private void setTextLevelForFatigue() {
        tvLevel1.setText(activity.getResources().getString(R.string.fatigue_level_1));
        tvLevel2.setText(activity.getResources().getString(R.string.fatigue_level_2));
        tvLevel3.setText(activity.getResources().getString(R.string.fatigue_level_3));
        tvLevel4.setText(activity.getResources().getString(R.string.fatigue_level_4));
        tvLevel5.setText(activity.getResources().getString(R.string.fatigue_level_5));
        tvLevel6.setText(activity.getResources().getString(R.string.fatigue_level_6));
    }

    private void setTextLevelForPress() {
        tvLevel1.setText(activity.getResources().getString(R.string.press_level_1));
        tvLevel2.setText(activity.getResources().getString(R.string.press_level_2));
        tvLevel3.setText(activity.getResources().getString(R.string.press_level_3));
        tvLevel4.setText(activity.getResources().getString(R.string.press_level_4));
        tvLevel5.setText(activity.getResources().getString(R.string.press_level_5));
        tvLevel6.setText(activity.getResources().getString(R.string.press_level_6));
    }

    private void setTextLevelForHR() {
        tvLevel1.setText(activity.getResources().getString(R.string.hr_level_1));
        tvLevel2.setText(activity.getResources().getString(R.string.hr_level_2));
        tvLevel3.setText(activity.getResources().getString(R.string.hr_level_3));
        tvLevel4.setText(activity.getResources().getString(R.string.hr_level_4));
        tvLevel5.setText(activity.getResources().getString(R.string.hr_level_5));
        tvLevel6.setText(activity.getResources().getString(R.string.hr_level_6));
    }

    /**
     * Restores the unselected color on all four tabs, including the one about to be highlighted.
     */
    private void setAllDefaultBackgroundColor() {
        rlFatigue.setBackgroundColor(activity.getResources().getColor(R.color.dialogExplain));
        rlPress.setBackgroundColor(activity.getResources().getColor(R.color.dialogExplain));
        rlBalance.setBackgroundColor(activity.getResources().getColor(R.color.dialogExplain));
        rlHR.setBackgroundColor(activity.getResources().getColor(R.color.dialogExplain));
    }

}
