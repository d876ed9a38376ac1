package com.dalredex.healtindex.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Lists itself in MyApplication while alive. Subclasses set their content view, then call init().
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.removeActivity(this);
    }

    /**
     * Binds the views of the content view already set, then runs initData and initListener.
     */
    public void init() {
        ButterKnife.bind(this);
        initData();
        initListener();
    }

    public abstract void initData();

    public abstract void initListener();
}
