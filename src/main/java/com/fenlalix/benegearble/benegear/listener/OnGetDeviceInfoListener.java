/*
 * Receives the outcome of a device-info request: an error message or the info string.
 */
package com.fenlalix.benegearble.benegear.listener;

public interface OnGetDeviceInfoListener {

    void onError(String error);

    void onSuccess(String deviceInfo);
}
