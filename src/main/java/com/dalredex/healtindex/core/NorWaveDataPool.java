/*
 * Downloads irregular-waveform records from the device, groups their values by timestamp in an
 * in-memory map and stores each group in the database through UnNorWaveDataManager. Every
 * successful sync replaces the map, so getData filters only the latest sync's groups by calendar
 * day and never reads the database. The single instance is shared through getInstance, and the
 * sync time saved in SharedpreferencesUtils is passed to the next download.
 */
package com.dalredex.healtindex.core;

import com.fenlalix.benegearble.BeneGearBle;
import com.fenlalix.benegearble.benegear.bean.Instruction;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusDevice;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusHardDiskData;
import com.fenlalix.benegearble.benegear.bean.ecgplus.UnNorWaveform;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVDevice;
import com.fenlalix.benegearble.benegear.listener.OnDownloadHardDiskDataListener;
import com.dalredex.healtindex.bean.NorWaveDataPacket;
import com.dalredex.healtindex.database.UnNorWaveDataManager;
import com.dalredex.healtindex.database.UnNorWaveDataModel;
import com.dalredex.healtindex.utils.SharedpreferencesUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 规则波 同步数据缓存池
 */
public class NorWaveDataPool {
    /**
     * Database access for the cached groups, used only inside sync's success callback.
     */
    private UnNorWaveDataManager manager = new UnNorWaveDataManager();
    //规则波数据集合
    private Map<Long,List<Double>> map = new HashMap<>();

    /**
     * 获取单例
     * @return 单例
     */
    public static NorWaveDataPool getInstance(){
        return SingletonHolder.instance;
    }

    /**
     * 同步手环心电数据到缓存池
     * @param hrvDevice 手环
     * @param listener 监听类
     */
    public void sync(HRVDevice hrvDevice, OnSyncListener listener){
        //获取时间戳
        long timeStamp = SharedpreferencesUtils.getTimestamp();
        //是否正在读取
        boolean isReading = SensorMemory.getInstance().isRead();
        // The saved timestamp and the negation of SensorMemory's reading flag go into the download
        // request. Progress and disconnect callbacks are not forwarded to the listener.
        BeneGearBle.getInstance().downloadHardDiskData((ECGPlusDevice) hrvDevice, new Instruction[]{Instruction.UN_NOR_WAREFORM}, timeStamp, !isReading, new OnDownloadHardDiskDataListener<ECGPlusHardDiskData>() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onProgress(float v) {

            }

            @Override
            public void onError(String e) {
                listener.onError(e);
            }

            @Override
            public void onSuccess(ECGPlusHardDiskData data) {
                //设置时间戳 缓存时间戳
                SharedpreferencesUtils.setTimeStamp(System.currentTimeMillis());
                //汇总所有同步数据 时间戳和对应的点集合
                map.clear();
                // The map was just cleared, so only this download's samples remain, and samples
                // sharing a timestamp are appended to one list in the device's order.
                for(UnNorWaveform unNorWaveform:data.getUnNorWaveformDataList()){
                    long timestamp = unNorWaveform.getTimestamp();
                    if(map.containsKey(timestamp)){
                        map.get(timestamp).add(unNorWaveform.getData());
                    }else {
                        List<Double> list = new ArrayList<>();
                        list.add(unNorWaveform.getData());
                        map.put(timestamp,list);
                    }
                }

                //更新缓存到数据库
                List<UnNorWaveDataModel> unNorWaveDataModels = new ArrayList<>();
                List<UnNorWaveDataModel> all = manager.getAll();
                // New ids continue from the last row returned by getAll plus one, starting at 1
                // for an empty table; if rows end at id 7, the next groups get 8, 9 and so on.
                long id = 1;
                int lastIndex = all.size() - 1;
                if(lastIndex >= 0){
                    id = all.get(lastIndex).getId() + 1;
                }
                for(Map.Entry<Long, List<Double>> entry:map.entrySet()){
                    UnNorWaveDataModel model = new UnNorWaveDataModel();
                    model.setId(id++);
                    model.setTimestamp(entry.getKey());
                    StringBuilder sb = new StringBuilder();
                    for(Double aDouble:entry.getValue()){
                        // Values are joined with a trailing comma, so 1.5 and 2.0 give "1.5,2.0,",
                        // and appending another such string later still yields a comma-separated
                        // list.
                        sb.append(aDouble + ",");
                    }
                    model.setData(sb.toString());
                    unNorWaveDataModels.add(model);
                }

                //对结果进行排序
                Collections.sort(unNorWaveDataModels, new Comparator<UnNorWaveDataModel>() {
                    @Override
                    public int compare(UnNorWaveDataModel o1, UnNorWaveDataModel o2) {
                        return Long.compare(o1.getTimestamp(), o2.getTimestamp());
                    }
                });

                //数据缓存到数据库
                for(UnNorWaveDataModel model:unNorWaveDataModels){
                    // Rows are written oldest first. When a row already exists for the timestamp,
                    // the new values are appended to its data string and that row is updated, so
                    // the newly assigned id goes unused.
                    UnNorWaveDataModel oneByTimestamp = manager.getOneByTimestamp(model.getTimestamp());
                    if(oneByTimestamp == null){
                        manager.insertAll(model);
                    }else {
                        oneByTimestamp.setData(oneByTimestamp.getData() + model.getData());
                        manager.update(oneByTimestamp);
                    }
                }

                //回调
                listener.onSuccess();
            }

            @Override
            public void onDisConnected(boolean isInterrupted) {

            }
        });
    }

    /**
     * 获取缓存池中的数据，并根据日期过滤数据
     * @param year 年份
     * @param month 月
     * @param day 日
     * @return 过滤后的数据集合
     */
    public List<NorWaveDataPacket> getData(int year,int month,int day){
        List<NorWaveDataPacket> norWaveDataPackets = new ArrayList<>();

        //对时间戳进行排序
        List<Long> timeStamps = new ArrayList<>(map.keySet());
        // Newest timestamps come first, so the returned packets run from latest to earliest.
        Collections.sort(timeStamps, new Comparator<Long>() {
            @Override
            public int compare(Long o1, Long o2) {
                return Long.compare(o2, o1);
            }
        });

        //过滤数据包 并组装规则波数据包
        for(long timeStamp : timeStamps){
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(timeStamp);
            int y = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so January is 0 and becomes 1 to match the caller's
            // month; all fields use the default time zone.
            int m = c.get(Calendar.MONTH) + 1;
            int d = c.get(Calendar.DAY_OF_MONTH);
            if(year == y && month == m && day == d){
                //复制集合
                List<Double> list = new ArrayList<>(map.get(timeStamp));
                NorWaveDataPacket norWaveDataPacket = new NorWaveDataPacket(timeStamp,list);
                norWaveDataPackets.add(norWaveDataPacket);
            }
        }

        return norWaveDataPackets;
    }

    /**
     * Sync callbacks: onStart and onError come straight from the download, while onSuccess fires
     * only after the database writes finish.
     */
    public interface OnSyncListener{
        /**
         * 开始同步数据
         */
        void onStart();

        /**
         * 同步数据出现异常
         *
         * @param message 异常信息
         */
        void onError(String message);

        /**
         * 同步数据成功
         *
         */
        void onSuccess();
    }

    private NorWaveDataPool(){

    }

    /**
     * The holder class creates the instance only when getInstance first loads it, and JVM class
     * initialization yields exactly one instance.
     */
    private static class SingletonHolder{
        private static NorWaveDataPool instance = new NorWaveDataPool();
    }
}
