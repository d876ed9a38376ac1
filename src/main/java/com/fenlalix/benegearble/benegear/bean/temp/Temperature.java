package com.fenlalix.benegearble.benegear.bean.temp;

/**
 * One temperature record of a hard-disk download.
 */
public class Temperature {
}
