/*
 * Holds a view reference for a presenter; isViewSurvival reports whether it is non-null.
 */
package com.dalredex.healtindex.base;

public abstract class BasePresenter<T> {

    protected T mView;

    public BasePresenter(T mView) {
        this.mView = mView;
    }

    public boolean isViewSurvival(){

        return mView != null;
    }

    public abstract void close();
}
