/*
 * Base for the app's fragments. It keeps the Context from onAttach and returns it from getContext
 * until onDestroy clears it. At destroy it also unbinds any unbinder a subclass has set, and init
 * runs initData before initListener.
 */
package com.dalredex.healtindex.base;

import android.content.Context;

import androidx.fragment.app.Fragment;

import butterknife.Unbinder;

public abstract class BaseFragment extends Fragment {

    protected Unbinder unbinder;

    private Context mContext;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext = null;

        if (unbinder != null){
            unbinder.unbind();
        }
    }

    public void init(){
        initData();
        initListener();
    }

    public abstract void initData();
    public abstract void initListener();
}
