/*
 * Keeps a sliding window of up to 1875 wave samples, derives a five-point slope for each sample,
 * and picks out wave peaks ("tops") used to judge breathing. addData feeds each sample through
 * addSlope and, once catching is enabled, through catchTop, which follows a positive slope peak
 * and then a negative trough and stores the highest raw sample between them as a top if the
 * amplitude fits ampth and minth. Catching starts when initThresholdValue finishes (or after
 * clear); that search scans the slope history after a delay and seeds the first top and both
 * thresholds from the largest wave it finds. Tops collect in topDataList, which reports inhale
 * state at six tops; topPushTempList reports exhale state and moves them to tempTopDataList, and
 * both lists shift left as old samples drop out. All of this state lives in one shared instance.
 */
package com.dalredex.healtindex.core;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.github.mikephil.charting.data.Entry;
import com.dalredex.healtindex.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaveDataPool {

    /**
     * Selects how catchTop clamps a new top against the previous one; TREND_NORMAL applies no
     * clamp.
     */
    public static final int TREND_UP = 1;
    public static final int TREND_DOWN = 2;
    public static final int TREND_NORMAL = 3;

    private final int xLabel = 15;//X轴每个label的的间隔宽度
    private final int xCount = 125;//屏幕显示x轴的数据点数
    private final int limitLineValue = 750;//限制线的位置
    /**
     * 15 * 125 = 1875; once realDataList holds this many samples, each new sample drops the
     * oldest.
     */
    private int maxCount = xLabel * xCount;//最大数据点个数

    private Context mContext;
    private float reviseLineYMax;//校正纵轴的最大值
    private float reviseLineYMin;//校正纵轴的最小值
    /**
     * Both clear methods reset this to TREND_UP, not TREND_NORMAL.
     */
    private int curTrend = TREND_NORMAL;//当前曲线走势
    private List<Float> realDataList = new ArrayList<>();//原始波形数据
    /**
     * Shares indices with realDataList: entry i is the slope centred on sample i, so this list is
     * two shorter because the newest two samples have no slope yet.
     */
    private List<Float> slopeDataList = new ArrayList<>();//斜率数据
    /**
     * X is the index of the top's sample in realDataList, so addData shifts it as the window
     * slides; Y may be clamped by the trend.
     */
    private List<Entry> topDataList = new ArrayList<>();//最要高点
    private List<Entry> tempTopDataList = new ArrayList<>();//用于刷新后的临时top
    /**
     * X here is a running sequence number, not a sample index, and addData neither shifts nor
     * trims these entries.
     */
    private List<Entry> allTopDataList = new ArrayList<>();//所有的top

    private float ampth;//振幅阈值
    private float minth;//阈值最小值限定
    private boolean isStep3;//是否已经进入第三阶段，特征点搜索阶段
    /**
     * True from the first positive slope in catchTop until that wave is accepted or rejected.
     */
    private boolean isCatch;
    /**
     * Once the window is full, catchTop must shift the indices it holds, because every new sample
     * moves all stored samples down by one.
     */
    private boolean isDataFill;//是否已经满了
    private boolean isCatchThresholdValue;//是否已获取到threshold阈值
    /**
     * Stays true from the start of initThresholdValue until a wave is found, including across
     * retries.
     */
    private boolean isCatchingThresholdValue;//是否正在获取

    private int count;

    private String TAG = "WaveDataPool";

    private static WaveDataPool mInstance;

    private boolean isDebug = false;


    /**
     * Starts inverted (max below min), so the first setYRange value raises the max.
     */
    private WaveDataPool() {
        reviseLineYMax = -10;
        reviseLineYMin = 10;

    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialisation makes that happen once.
     */
    private static class SingletonHolder {
        private static WaveDataPool instance = new WaveDataPool();
    }

    /**
     * The list is new on each call but holds the same Entry objects, so later X shifts by addData
     * also show in it.
     */
    public List<Entry> getLineList() {
        List<Entry> lineList = new ArrayList<>();
        lineList.addAll(tempTopDataList);
        lineList.addAll(topDataList);
        return lineList;
    }


    /**
     * mContext is read only to fetch state strings when a listener is set, so it must be set
     * before tops reach the breath checks.
     */
    public void init(Context context) {
        this.mContext = context;
    }

    private OnBreathStateListener onBreathStateListener;

    public void setOnBreathStateListener(OnBreathStateListener onBreathStateListener) {
        this.onBreathStateListener = onBreathStateListener;
    }

    public static WaveDataPool getInstance() {
        return SingletonHolder.instance;
    }


    /**
     * With a listener set, this needs at least five tops, since both change values read index 4.
     * Example: P4=100, Pn=80 gives -20%, beyond 15%, so exhale_fast is reported; otherwise
     * "normal" needs an inhale change of at least 15% and P6 above P3.
     */
    public void topPushTempList() {
        if (onBreathStateListener != null) {
            if (Math.abs(getBlowChangeValue() * 100) > 15) {
                onBreathStateListener.onState(mContext.getResources().getString(R.string.exhale_fast));
            } else {
                if (getBreatheChangeValue() * 100 >= 15 && Math.abs(getBlowChangeValue() * 100) <= 15) {
                    if (isBreatheNormal()) {
                        onBreathStateListener.onState(mContext.getResources().getString(R.string.normal));
                    }

                }
            }
        }
        // Moving the tops keeps them visible through getLineList, while topDataList restarts empty
        // so the next six-top check counts afresh.
        tempTopDataList.addAll(topDataList);
        topDataList.clear();
        console("最高点切换，临时top队列个数:" + tempTopDataList.size() + ",正式top队列个数:" + topDataList.size());
    }


    /**
     * Does nothing while a threshold search is pending. It keeps ampth, minth and tempTopDataList,
     * and resumes catching only if a threshold was already caught.
     */
    public void clearWithAmpth() {
        if (!isCatchingThresholdValue) {
            realDataList.clear();
            slopeDataList.clear();
            topDataList.clear();
            allTopDataList.clear();
            if (!isCatchThresholdValue) {
                isStep3 = false;
            } else {
                isStep3 = true;
            }
            isCatch = false;
            isDataFill = false;
            count = 0;
            curTrend = TREND_UP;
            max = 0;
            min = 0;
            maxIndex = 0;
            minIndex = 0;
        }

    }

    /**
     * Unlike clearWithAmpth, this always enables catching and runs even during a pending search;
     * ampth and minth keep their current values.
     */
    public void clear() {
        realDataList.clear();
        slopeDataList.clear();
        topDataList.clear();
        allTopDataList.clear();
        isStep3 = true;
        isCatch = false;
        isDataFill = false;
        count = 0;
        curTrend = TREND_UP;
        max = 0;
        min = 0;
        maxIndex = 0;
        minIndex = 0;
    }


    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void addData(double[] args) {
        for (double value : args) {
            if (realDataList.size() < maxCount) {
                realDataList.add((float) value);
                console("新增数据:" + value + ",当前List个数:" + realDataList.size());
            } else {
                // Both heads go together so that slope index i still matches sample index i.
                realDataList.remove(0);
                slopeDataList.remove(0);

                //将数数据对应X轴坐标全部减一
                for (Entry topEntry : topDataList) {
                    // Each stored top moves left by one so its X keeps pointing at the same
                    // sample.
                    topEntry.setX(topEntry.getX() - 1);
                }

                //将临时数据对应X轴坐标全部减一
                for (Entry topEntry : tempTopDataList) {
                    topEntry.setX(topEntry.getX() - 1);
                }

                //如果old数据坐标小于0
                for (Iterator<Entry> it = topDataList.iterator(); it.hasNext(); ) {
                    Entry topEntry = it.next();
                    if (topEntry.getX() < 0) {
                        it.remove();
                    }
                }
                //如果临时数据old数据坐标小于0
                for (Iterator<Entry> it = tempTopDataList.iterator(); it.hasNext(); ) {
                    Entry topEntry = it.next();
                    if (topEntry.getX() < 0) {
                        it.remove();
                    }
                }

                realDataList.add((float) value);
                isDataFill = true;
                console("数据已满，删除第一个数据并新增数据:" + value + ",当前List个数:" + realDataList.size());
            }
            // The slope is computed after the add, so a full window still gains one slope per
            // sample.
            addSlope();
            if (isStep3) {
                console("当前,已经找到阈值,可以抓slope");
                catchTop();
            } else {
                console("未找到阈值，无法抓取slope");
            }

            count++;
        }
    }

    private void console(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    private void console(String key, String msg) {
        if (isDebug) {
            Log.d(key, msg);
        }
    }

    public void setCurTrend(int curTrend) {
        this.curTrend = curTrend;
    }

    public List<Entry> getAllTopDataList() {
        return allTopDataList;
    }


    /**
     * 获取吸气末是否过快
     */
    public boolean isBreatheTooFast() {
        // P3 and P6 are the third and sixth tops. Exact equality is reachable because under
        // TREND_UP a lower top is stored as the previous top's value.
        if (topDataList.size() < 6) {
            return false;
        }

        float P3 = topDataList.get(2).getY();
        float P6 = topDataList.get(5).getY();


        if (P3 == P6) {
            return true;
        }

        return false;
    }

    /**
     * 判断吸气末是否在正常范围内
     */
    public boolean isBreatheNormal() {
        // True only when the sixth top is strictly above the third.
        if (topDataList.size() < 6) {
            return false;
        }

        float P3 = topDataList.get(2).getY();
        float P6 = topDataList.get(5).getY();


        if (P6 > P3) {
            return true;
        }

        return false;
    }


    /**
     * 获取吸气变化率
     */

    public float getBreatheChangeValue() {
        // Needs at least five tops. Example: P1=100, P4=120 gives 0.2, i.e. 20%. A float P1 of 0
        // yields Infinity or NaN instead of throwing.
        float P1 = topDataList.get(0).getY();
        float P4 = topDataList.get(4).getY();
        return (P4 - P1) / P1;

    }

    /**
     * 获取P1
     */
    public float getP1() {
        return topDataList.get(0).getY();
    }

    /**
     * 获取P6
     */
    public float getP6() {
        // Returns the last top from the second onward that lies before X=750 while the next top
        // lies after it; a top exactly at 750 never qualifies, and 0 is returned when none does.
        float P6Y = 0;
        for (int i = 1; i < topDataList.size() - 1; i++) {
            Entry entry = topDataList.get(i);
            if (entry.getX() < limitLineValue && topDataList.get(i + 1).getX() > limitLineValue) {
                P6Y = entry.getY();
            }
        }
        return P6Y;
    }

    /**
     * 获取PN
     */
    public float getPn() {
        // The newest top; throws on an empty list.
        return topDataList.get(topDataList.size() - 1).getY();

    }

    /**
     * 获取 呼气变化率
     *
     * @return
     */
    public float getBlowChangeValue() {
        float Pn = topDataList.get(topDataList.size() - 1).getY();
        float P4 = topDataList.get(4).getY();
        return (Pn - P4) / P4;
    }


    /**
     * 计算斜率
     */
    private void addSlope() {
        // The slope uses the kernel -2,-1,0,+1,+2 centred on the sample two before the newest. The
        // first two samples get 0 placeholders so that slope and sample indices line up.
        if (realDataList.size() < 3) {//当不足3个数据时不做计算
            console("波形数据不满3个不计算Slope");
        } else if (realDataList.size() < 5) {//当数据小于5个时默认填0
            slopeDataList.add(0f);
            console("波形数据不满5个不计算Slope");
        } else if (realDataList.size() <= maxCount) {//当小于最大移动点数时向后移动
            // Example: size 10 gives index 7 and slope -2*s5 - s6 + s8 + 2*s9; for samples s_i = i
            // that is 10.
            int index = realDataList.size() - 3;
            float value = -2 * (realDataList.get(index - 2)) - (realDataList.get(index - 1)) +
                    (realDataList.get(index + 1)) + 2 * (realDataList.get(index + 2));
            slopeDataList.add(value);

            console("计算Slope,计算" + index + "的Slope=" + value + ",当前slopeList个数为:" + slopeDataList.size());
        }

    }

    public void initThresholdValue(final OnGetThresholdValueListener onGetThresholdValueListener) {
        // Only one search can be pending at a time, until it finds a wave. clearWithAmpth also
        // does nothing while it is pending, so the lists read here are not emptied underneath it.
        if (!isCatchingThresholdValue) {
            console("开始抓取阈值");
            isCatchingThresholdValue = true;
            // new Handler() binds to the calling thread's Looper, so the search runs on that
            // thread 2000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    List<Float> list = new ArrayList<>();
                    // Works on a snapshot of the slopes; the raw values read later come from the
                    // live realDataList.
                    list.addAll(slopeDataList);
                    List<ThresholdValue> thresholdList = new ArrayList<>();
                    float max = 0;
                    float min = 0;
                    int maxIndex = -1;
                    int minIndex = -1;
                    boolean isSearchMin = false;
                    // A wave is a run of positive slopes (peak max) followed by negative ones
                    // (trough min). It closes at the first negative slope that does not go lower,
                    // and zero slopes are skipped.
                    for (int i = 0; i < list.size(); i++) {
                        float value = list.get(i);
                        if (value > 0) {
                            if (value > max) {//record max the min diff
                                max = value;
                                maxIndex = i;
                            }
                            isSearchMin = true;
                        } else if (isSearchMin && value < 0) {
                            if (value < min) {
                                min = value;
                                minIndex = i;
                            } else {
                                // The gap is measured from the peak to the closing sample i, not
                                // to the trough, and must stay under 12 samples.
                                if (i - maxIndex < 12) {
                                    ThresholdValue thresholdValue = new ThresholdValue();
                                    thresholdValue.setMax(max);
                                    thresholdValue.setMaxIndex(maxIndex);
                                    thresholdValue.setMin(min);
                                    thresholdValue.setMinIndex(minIndex);
                                    float diff = max + Math.abs(min);
                                    thresholdValue.setDiff(diff);
                                    thresholdList.add(thresholdValue);
                                }
                                isSearchMin = false;

                                max = 0;
                                min = 0;
                                maxIndex = -1;
                                minIndex = -1;
                            }
                        }
                    }
                    console("抓到" + thresholdList.size() + "个的波形");
                    // No whole wave yet (e.g. a flat start): search again 2000 ms later.
                    if (thresholdList.isEmpty()) {
                        new Handler().postDelayed(this, 2000);
                        return;
                    }
                    // Picks the wave with the largest diff; on a tie the earliest one wins.
                    int index = 0;
                    double maxDiff = thresholdList.get(0).getDiff();
                    for (int i = 1; i < thresholdList.size(); i++) {
                        double diff = thresholdList.get(i).getDiff();
                        if (maxDiff < diff) {
                            index = i;
                            maxDiff = diff;
                        }
                    }
                    ThresholdValue thresholdValue = thresholdList.get(index);
                    //获取抓到的第一个top对应的index
                    int topIndex = getTopIndexByRange(thresholdValue.maxIndex, thresholdValue.minIndex);
                    //获取抓到的第一个top值
                    float topValue = realDataList.get(topIndex);
                    topDataList.add(new Entry(topIndex, topValue));
                    console("第一个最高点,index=" + topIndex + ",值=" + topValue);
                    console("ThresholdValue", "第一个最高点,index=" + topIndex + ",值=" + topValue);
                    setYRange(realDataList.get(topIndex));
                    allTopDataList.add(new Entry(topIndex, realDataList.get(topIndex)));

                    // Example: max=40, min=-30 gives ampth=35 and minth=-12.
                    ampth = (thresholdValue.max - thresholdValue.min) * 0.5f;
                    minth = thresholdValue.min * 0.4f;
                    console("ampth=" + ampth);
                    console("minth=" + minth);

                    isStep3 = true;
                    console("可以开始抓最高点了");
                    // Cleared only on success, which lets clearWithAmpth and a new
                    // initThresholdValue run again.
                    isCatchingThresholdValue = false;
                    isCatchThresholdValue=true;
                    if (onGetThresholdValueListener != null) {
                        onGetThresholdValueListener.onGet();
                    }
                }
            }, 2000);


        } else {
            console("已抓到阈值");
        }
    }

    public interface OnGetThresholdValueListener {
        void onGet();
    }


    public interface OnBreathStateListener {
        void onState(String desc);
    }

    /**
     * 获取区间范围内，最大值对应的index
     */
    private int getTopIndexByRange(int start, int end) {
        // Returns the first index holding the largest raw value in start..end inclusive; if end <
        // start it returns start unchanged.
        float realValue = realDataList.get(start);

        for (int i = start + 1; i <= end; i++) {
            float value = realDataList.get(i);
            if (realValue < value) {
                realValue = value;
                start = i;
            }
        }
        return start;
    }

    /**
     * Running catch state for catchTop; initThresholdValue uses its own local copies. Both clear
     * methods zero these, and catchTop resets the indices to -1.
     */
    float max = 0;
    float min = 0;
    int maxIndex = 0;
    int minIndex = 0;

    /**
     * Looks at only the newest slope on each call, so it relies on being called once per added
     * sample.
     */
    private void catchTop() {
        if (slopeDataList.size() == 0) {
            return;
        }
        //当前捕获到的点
        float value = slopeDataList.get(slopeDataList.size() - 1);
        //当前捕获值对应的index
        int index = slopeDataList.size() - 1;
        console("catchTop->当前slope最新值index=" + index + ",对应的数值:" + value);

        // With a full window, each new sample shifts stored samples left by one, so the recorded
        // peak index moves with them.
        if (isCatch && isDataFill) {
            maxIndex--;
            console("catchTop->catch状态，自减少,当前最大值index=" + maxIndex + ",最大值为:" + max);
        }


        if (value > 0) {
            console("catchTop->进入catch状态");
            isCatch = true;
            if (value > max) {
                max = value;
                maxIndex = index;
                console("catchTop->暂时捕获到最大值=" + max + ",index=" + maxIndex);
            }
        } else if (isCatch && value < 0) {
            if (value < min) {
                min = value;
                minIndex = index;
                console("catchTop->捕获到小于0的数,正在寻找最小值N,min=" + min + "minIndex=" + minIndex);
            } else {
                //当前的小于0的一个点，就是实际上小于零的最小的数

                if (isDataFill) {
                    // The trough was recorded on the previous call, so it needs exactly one shift.
                    minIndex--;
                }
                console("catchTop->最小值翻转,上一个就是最小值,min" + min + "minIndex=" + minIndex);

                // Accepts when the peak is under 12 samples back, the swing exceeds ampth but
                // stays below 16 * ampth, and the trough is below minth. Example with ampth=35,
                // minth=-12: max=40, min=-30 passes (70 > 35, 70 < 560, -30 < -12).
                if (index - maxIndex < 12 && max - min > ampth && ampth * 16 > max - min && minth > min) {//满足公式
                    console("catchTop->满足公式,抓取最高点");

                    //最大值范围内找出原始数据最高点对应的index
                    int topIndex = getTopIndexByRange(maxIndex, minIndex);
                    //原始数据最高点的index
                    float realValue = realDataList.get(topIndex);
                    // Under TREND_UP a top is never stored below the previous top, and under
                    // TREND_DOWN never above it. TREND_NORMAL, and the first top, store the raw
                    // value.
                    switch (curTrend) {
                        case TREND_UP://如果曲线呈上升趋势
                            if (topDataList.size() != 0 && realValue < topDataList.get(topDataList.size() - 1).getY()) {
                                realValue = topDataList.get(topDataList.size() - 1).getY();
                            }
                            break;
                        case TREND_DOWN:
                            if (topDataList.size() != 0 && realValue > topDataList.get(topDataList.size() - 1).getY()) {
                                realValue = topDataList.get(topDataList.size() - 1).getY();
                            }
                            break;
                    }

                    topDataList.add(new Entry(topIndex, realValue));
                    console("catchTop->当前曲线趋势:" + curTrend + ",最高点index=" + topIndex + ",最高点值:" + realValue + ",最高值个数:" + topDataList.size());
                    console("ThresholdValue", "index=" + topIndex + ",值=" + realValue);
                    // Checked only when the count becomes exactly 6, so the inhale state is judged
                    // once per batch of tops.
                    if (topDataList.size() == 6) {
                        judgeBreathState();
                    }
                    setYRange(realValue);
                    allTopDataList.add(new Entry(allTopDataList.size(), realValue));

                    //调整阈值：
                    ampth = ampth * 0.8f + (max - min) * 0.5f * 0.2f;
                    minth = minth * 0.8f + min * 0.4f * 0.2f;
                } else {
                    console("catchTop->不满足公式,不能抓取最高点");
                }
                // Ends the wave whether or not it was accepted, so the next positive slope starts
                // a new one.
                isCatch = false;
                min = 0;
                max = 0;
                maxIndex = -1;
                minIndex = -1;

                console("catchTop->catch过程结束");

            }
        }

    }


    /**
     * An inhale change below 15% reports inhale_fast; at 15% or more, inhale_slow is reported only
     * when P3 equals P6.
     */
    private void judgeBreathState() {
        if (onBreathStateListener != null) {
            if (getBreatheChangeValue() * 100 < 15) {
                onBreathStateListener.onState(mContext.getResources().getString(R.string.inhale_fast));
            } else {
                if (getBreatheChangeValue() * 100 >= 15) {
                    if (isBreatheTooFast()) {
                        onBreathStateListener.onState(mContext.getResources().getString(R.string.inhale_slow));
                    }
                }
            }
        }
    }


    /**
     * One value updates at most one bound: a value that raises the max never lowers the min in the
     * same call. Example from (-10, 10): y=5 gives max 5, then y=3 gives min 3.
     */
    private void setYRange(float y) {
        if (y > reviseLineYMax) {
            reviseLineYMax = y;
        } else {
            if (reviseLineYMin > y) {
                reviseLineYMin = y;
            }
        }
        console("Y轴最大值:" + reviseLineYMax + ",Y轴最小值:" + reviseLineYMin);
    }


    public float getReviseLineYMax() {
        return reviseLineYMax;
    }

    public float getReviseLineYMin() {
        return reviseLineYMin;
    }


    /**
     * One candidate wave from the threshold search. The search records a candidate only when min
     * is below zero, so diff = max + |min| equals max - min.
     */
    static class ThresholdValue {
        int maxIndex;
        int minIndex;
        float max;
        float min;
        float diff;

        public int getMaxIndex() {
            return maxIndex;
        }

        public void setMaxIndex(int maxIndex) {
            this.maxIndex = maxIndex;
        }

        public int getMinIndex() {
            return minIndex;
        }

        public void setMinIndex(int minIndex) {
            this.minIndex = minIndex;
        }

        public float getMax() {
            return max;
        }

        public void setMax(float max) {
            this.max = max;
        }

        public float getMin() {
            return min;
        }

        public void setMin(float min) {
            this.min = min;
        }

        public float getDiff() {
            return diff;
        }

        public void setDiff(float diff) {
            this.diff = diff;
        }

        @Override
        public String toString() {
            return "ThresholdValue{" +
                    "maxIndex=" + maxIndex +
                    ", minIndex=" + minIndex +
                    ", max=" + max +
                    ", min=" + min +
                    ", diff=" + diff +
                    '}';
        }
    }


}
