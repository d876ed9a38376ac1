/*
 * Fills each scan-list row from an HRVPackage's device with its name, MAC and signal strength. The
 * RSSI is appended to an empty string so that the row is given text.
 */
package com.dalredex.healtindex.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVPackage;
import com.dalredex.healtindex.R;

import java.util.List;

public class ScanDeviceListAdapter extends BaseQuickAdapter<HRVPackage, BaseViewHolder> {
    public ScanDeviceListAdapter(int layoutResId, List<HRVPackage> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HRVPackage item) {
        helper.setText(R.id.tvName, item.getDevice().getDeviceName());
        helper.setText(R.id.tvMac, item.getDevice().getMac());
        helper.setText(R.id.tvRssi, item.getDevice().getRssi() + "");
    }
}
