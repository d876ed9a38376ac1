package com.dalredex.healtindex.event;

/**
 * @desc 手势读取测量结果
 */
public class ReadECGEvent {
}
