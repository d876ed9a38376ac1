/*
 * Shows a ViewPager2 with a single page built by FunctionGuideActivity.BannerAdapter from one
 * mipmap image; the page-change callback and the listener setup do nothing.
 */
package com.dalredex.healtindex.view;

import android.os.Bundle;
import android.view.Window;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.dalredex.healtindex.R;
import com.dalredex.healtindex.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseActivity {
    @BindView(R.id.vp2)
    ViewPager2 vp2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request has to come before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_test);
        init();
    }

    @Override
    public void initData() {
        // One resource id in the list gives the pager exactly one page.
        List<Integer> list=new ArrayList<>();
        list.add(R.mipmap.guide_bg);
        FunctionGuideActivity.BannerAdapter adapter = new FunctionGuideActivity.BannerAdapter(list, this);
        vp2.setAdapter(adapter);
        vp2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
