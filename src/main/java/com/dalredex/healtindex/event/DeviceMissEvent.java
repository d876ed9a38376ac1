package com.dalredex.healtindex.event;

/**
 * @desc 设备不匹配的时候
 */
public class DeviceMissEvent {
}
