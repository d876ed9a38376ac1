/*
 * Reports a mode change's start, then its error message or its success.
 */
package com.fenlalix.benegearble.benegear.listener;

public interface OnReviseModeListener {

    void onStart();

    void onError(String error);

    void onSuccess();
}
