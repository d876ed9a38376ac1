/*
 * Receives the outcome of a serial-number request: an error message or the serial number.
 */
package com.fenlalix.benegearble.benegear.listener;

public interface OnSerialNumberListener {

    void onError(String error);

    void onSuccess(String serialNumber);
}
