/*
 * Runs the device's memory-read session through BeneGearBle and forwards each batch of read data
 * to the caller's listener and to registered observers. isRead is set when the library reports the
 * start and cleared on error, on stop or by stopRead. NorWaveDataPool checks isRead before it
 * downloads. curDevice remembers the device so that stopRead can end the session.
 */
package com.dalredex.healtindex.core;

import com.fenlalix.benegearble.BeneGearBle;
import com.fenlalix.benegearble.benegear.bean.WaveformParam;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVDevice;
import com.fenlalix.benegearble.benegear.listener.OnReadMemoryDataListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 记录内存振动
 */
public class SensorMemory {

    //是否在振动
    private boolean isRead;
    //当前传感器内存工作的设备对象
    private HRVDevice curDevice;
    //数据监听集合. Copied on write, so observers may be added or removed while a batch is delivered.
    private List<ObServer> obServerList = new CopyOnWriteArrayList<>();

    /**
     * 更新数据监听
     * @param obServer 数据监听
     */
    public void addObserver(ObServer obServer){
        obServerList.add(obServer);
    }

    /**
     * 删除数据监听
     * @param obServer 数据监听
     */
    public void remove(ObServer obServer){
        obServerList.remove(obServer);
    }

    /**
     * 获取单例
     * @return 单例
     */
    public static SensorMemory getInstance(){
        return SingletonHolder.instance;
    }

    /**
     * 内存振动
     * @param hrvDevice 设备
     * @param listener 监听类
     */
    public void read(HRVDevice hrvDevice, OnStateListener listener){
        // A null listener fails immediately because every callback below forwards to it.
        if(listener == null){
            throw new IllegalArgumentException("listener is not null");
        }
        // While a session is marked as reading, the call does nothing and the listener receives no
        // callback.
        if(!isRead){
            BeneGearBle.getInstance().readDeviceMemory(hrvDevice, new OnReadMemoryDataListener() {

                @Override
                public void onStart() {
                    listener.onStart();
                    // State is recorded only once the library reports the start, not when read is
                    // called.
                    isRead = true;
                    curDevice = hrvDevice;
                }

                @Override
                public void onError(String s) {
                    listener.onError(s);
                    isRead = false;
                }

                @Override
                public void onSuccess(WaveformParam param) {
                    listener.onSuccess(param);
                }

                @Override
                public void onPause() {

                }

                @Override
                public void onResume() {

                }

                @Override
                public void onRead(double[] microvolts, double[] data) {
                    // Only the second array reaches the listener and the observers; the microvolts
                    // array is dropped.
                    listener.onRead(data);
                    for(ObServer obServer:obServerList){
                        obServer.onRead(data);
                    }
                }

                @Override
                public void onStop(boolean isUserDisConnected) {
                    // A stop is reported as onDisConnected with the library's flag and clears
                    // isRead so that a new read can begin.
                    listener.onDisConnected(isUserDisConnected);
                    isRead = false;
                }
            });
        }

    }

    public boolean isRead() {
        return isRead;
    }

    /**
     * 停止震动
     */
    public void stopRead(){
        // Without a device recorded by onStart this does nothing and isRead is left unchanged.
        if(curDevice != null){
            BeneGearBle.getInstance().stopRead(curDevice);
            isRead = false;
            curDevice = null;
        }
    }


    public interface OnStateListener{
        /**
         * 开始震动
         */
        void onStart();

        /**
         * read never calls onProgress.
         */
        void onProgress(float v);

        /**
         * 读取震动数据异常
         * @param e 错误信息
         */
        void onError(String e);

        /**
         * 读取震动数据成功
         *  @param param 内存震动对象
         */
        void onSuccess(WaveformParam param);

        void onRead(double[] data);

        /**
         * 获取震动数据过程中设备掉线
         * @param isUserDisConnected 停止状态
         */
        void onDisConnected(boolean isUserDisConnected);
    };

    /**
     * Observers get the same data arrays as the read listener for every active session.
     */
    public interface ObServer{
        void onRead(double[] data);
    }

    private SensorMemory(){

    }

    /**
     * Uses the same lazy holder pattern as NorWaveDataPool to keep a single instance.
     */
    private static class SingletonHolder{
        private static SensorMemory instance = new SensorMemory();
    }

}
