package com.dalredex.healtindex.dialog;

import android.app.Activity;

import com.dalredex.healtindex.ui.ExplainDialog;

/**
 * The question icon's dialog: the explanation of the health index scores (ExplainDialog).
 */
public class QuestionDialog {

    private final Activity activity;

    public QuestionDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new ExplainDialog(activity).showExplainDialog();
    }
}
