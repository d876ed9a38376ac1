package com.dalredex.healtindex.event;

/**
 * @desc 在BLE搜索成功后（EDA设备自动解析方式）
 */
public class SearchAndrConEvent {
}
