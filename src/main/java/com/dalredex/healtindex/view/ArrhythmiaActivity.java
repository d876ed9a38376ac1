package com.dalredex.healtindex.view;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dalredex.healtindex.R;
import com.dalredex.healtindex.base.BaseActivity;

/**
 * Arrhythmia records: a calendar to pick a day and the list of that day's records.
 */
public class ArrhythmiaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_arrhythmia);
        init();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initLister() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
