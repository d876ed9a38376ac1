/*
 * Groups irregular-waveform samples from the device into per-page lists keyed by page number. The
 * groups are then read either as packages for calculation or as a count of recently stamped pages.
 * Each addData call replaces all earlier groups, so getData and getUnNorWaveCount reflect only the
 * latest list passed in, and reset empties it.
 */
package com.dalredex.healtindex.core;

import com.fenlalix.benegearble.benegear.bean.ecgplus.UnNorWaveform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 心律不齐检测工具类
 */
public class ArrhythmiaTool {
    //单个包数据集合 key为index
    private Map<Integer,List<UnNorWaveform>> map = new HashMap<>();
    //计算的总时间 单位分钟
    public final int checkTime = 30;

    /**
     * 添加硬件数据not null
     * @param list 硬件数据
     */
    public void addData(List<UnNorWaveform> list){
        map.clear();
        if(list.size() > 0){
            //最后一个包的序号
            int maxIndex = list.get(list.size() - 1).getPage();
            //组装子包
            for(int i = 0;i <= maxIndex;i++){
                //根据序号添加到不同包里
                List<UnNorWaveform> pageWaveforms = new ArrayList<>();
                // Pages run from 0 to the last element's page, so the input is expected to be
                // ordered by page. Every page in that range gets a map entry, which is empty when
                // no sample carries that page.
                for(UnNorWaveform waveform:list){
                    if(waveform.getPage() == i){
                        pageWaveforms.add(waveform);
                    }
                }
                map.put(i,pageWaveforms);
            }
        }
    }

    /**
     * 重置数据
     */
    public void reset(){
        map.clear();
    }

    /**
     * 获取准备好的数据
     * @return 心律不齐计算数据
     */
    public List<UnNorWavePackage> getData(){
        List<UnNorWavePackage> unNorWavePackages = new ArrayList<>();
        for(Map.Entry<Integer,List<UnNorWaveform>> entry:map.entrySet()){
            // Empty pages, which addData creates for gaps in the page range, are left out; the
            // order follows the HashMap's iteration.
            if(entry.getValue().size() != 0){
                unNorWavePackages.add(new UnNorWavePackage(entry.getKey(),entry.getValue()));
            }
        }
        return unNorWavePackages;
    }

    /**
     * 获取不规则波的总个数
     * @return 不规则波总个数
     */
    public int getUnNorWaveCount(){
        int count = 0;
        long curTime = System.currentTimeMillis();
        for(Map.Entry<Integer,List<UnNorWaveform>> entry:map.entrySet()){
            //跳过没有数据的包
            if(entry.getValue().isEmpty()){
                continue;
            }
            UnNorWaveform unNorWaveform = entry.getValue().get(0);
            long timeStamp = unNorWaveform.getTimestamp();
            // A page counts when its first sample's timestamp lies within the last checkTime
            // minutes, which is 30 * 60 * 1000 = 1,800,000 ms. At now = T, a page stamped T -
            // 1,000,000 counts and one stamped T - 2,000,000 does not.
            if(curTime - checkTime * 60 * 1000 < timeStamp && timeStamp <= curTime){
                count++;
            }
        }
        return count;
    }


    public class UnNorWavePackage{
        private int index;
        private List<UnNorWaveform> list;

        public UnNorWavePackage(int index, List<UnNorWaveform> list) {
            this.index = index;
            this.list = list;
        }

        public int getIndex() {
            return index;
        }

        public List<UnNorWaveform> getList() {
            return list;
        }
    }
}
