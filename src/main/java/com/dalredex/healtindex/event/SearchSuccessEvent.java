package com.dalredex.healtindex.event;

/**
 * @desc 在BLE搜索成功后（EDA设备手动设置方式）
 */
public class SearchSuccessEvent {
}
