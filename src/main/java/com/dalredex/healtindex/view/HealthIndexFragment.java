/*
 * Shows live readings from a paired heart sensor: a zoomable line chart of streamed samples, plus
 * dials for heart rate, stress, fatigue and balance, and an arrhythmia count. A sticky search
 * event starts a scan and a one-second poll until the device for the saved MAC appears. Then
 * listenUser polls the latest HRVPackage every second to fill the dials, and the slide switch
 * starts a SensorMemory read that feeds samples to WaveDataPool and the chart. Showing or resuming
 * the fragment restarts the polling and hiding or stopping it disposes the timers; an unexpected
 * disconnect sets isReConnect so a two-second poll can resume. Stress and fatigue are computed
 * here from the mean RR interval, the stored profile and a per-sex SDNN table keyed by age.
 */
package com.dalredex.healtindex.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalix.benegearble.benegear.bean.WaveformParam;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVDevice;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVPackage;
import com.github.mikephil.charting.charts.LineChart;
import com.dalredex.healtindex.R;
import com.dalredex.healtindex.base.BaseFragment;
import com.dalredex.healtindex.base.LocalDataScanner;
import com.dalredex.healtindex.base.MyApplication;
import com.dalredex.healtindex.bean.SDNNBean;
import com.dalredex.healtindex.core.ArrhythmiaTool;
import com.dalredex.healtindex.core.SensorMemory;
import com.dalredex.healtindex.core.WaveDataPool;
import com.dalredex.healtindex.dialog.BindDeviceMissTintDialog;
import com.dalredex.healtindex.dialog.BindSensorTintDialog;
import com.dalredex.healtindex.dialog.QuestionDialog;
import com.dalredex.healtindex.dialog.SensorNotFoundDialog;
import com.dalredex.healtindex.event.BindDeviceMissEvent;
import com.dalredex.healtindex.event.SearchAndrConEvent;
import com.dalredex.healtindex.event.SearchSuccessEvent;
import com.dalredex.healtindex.ui.EEGLineChart;
import com.dalredex.healtindex.ui.ExplainDialog;
import com.dalredex.healtindex.ui.MV;
import com.dalredex.healtindex.ui.ProgressCircle;
import com.dalredex.healtindex.ui.ProgressCircle2;
import com.dalredex.healtindex.ui.meizu.HRProgressCircle;
import com.dalredex.healtindex.utils.AgeUtils;
import com.dalredex.healtindex.utils.DateUtils;
import com.dalredex.healtindex.utils.SharedpreferencesUtils;
import com.dalredex.healtindex.utils.SlideSwitch;
import com.dalredex.healtindex.utils.ToastUtils;
import com.dalredex.healtindex.utils.UnitConversionUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements CustomAdapt so AutoSize uses the scaling choice given by isBaseOnWidth and
 * getSizeInDp at the end of the class for this fragment.
 */
public class HealthIndexFragment extends BaseFragment implements CustomAdapt{

    /**
     * Created in initData from the bound lcHR view; streamed samples are added to it only while
     * isShowWave is true.
     */
    private EEGLineChart lineChart;
    /**
     * Shared singleton that receives every streamed sample, whether or not the chart is showing.
     */
    private WaveDataPool waveDataPool;

    /**
     * Filled by addData with one entry per age band; the SDNN lookups read manList for any sex
     * value other than 0 and womanList for 0.
     */
    private List<SDNNBean> manList = new ArrayList<>();
    private List<SDNNBean> womanList = new ArrayList<>();
    @BindView(R.id.tvBattery)
    TextView tvBattery;
    @BindView(R.id.tvDeviceName)
    TextView tvDeviceName;
    @BindView(R.id.ivZoom)
    ImageView ivZoom;
    @BindView(R.id.ivShrink)
    ImageView ivShrink;
    @BindView(R.id.scSwitch)
    SlideSwitch scSwitch;

    /**
     * Ordered from the smallest scale step to the largest; ivZoom and ivShrink move mvIndex along
     * this list.
     */
    private List<MV> mvList = new ArrayList<>();//幅值缩放的比例
    /**
     * Index into mvList, kept between 0 and mvList.size() - 1 by the zoom buttons.
     */
    private int mvIndex = 0;
    @BindView(R.id.tvArrhythmia)
    TextView tvArrhythmia;
    @BindView(R.id.pcPress)
    ProgressCircle pcPress;
    @BindView(R.id.pcFatigue)
    ProgressCircle pcFatigue;
    @BindView(R.id.pcBalance)
    ProgressCircle2 pcBalance;
    @BindView(R.id.lcHR)
    LineChart lcHR;
    @BindView(R.id.pcHR)
    HRProgressCircle pcHR;
    @BindView(R.id.ivQuestion)
    ImageView ivQuestion;
    @BindView(R.id.rlArrhythmia)
    RelativeLayout rlArrhythmia;
    @BindView(R.id.tvMHR)
    TextView tvMHR;
    @BindView(R.id.tvRHR)
    TextView tvRHR;
    @BindView(R.id.tvMaxHateThroughTime)
    TextView tvMaxHateThroughTime;

    protected Unbinder unbinder;

    private ArrhythmiaTool arrhythmiaTool;//心律失常分析
    /**
     * Set by the search poll and by resumeWork from the saved MAC; showWarningForMeanRRI reads it
     * on each of its polls.
     */
    private HRVDevice hrvDevice;

    /**
     * Handle of the one-second dial poll; it is null when no poll runs, so listenUser can tell
     * whether to start one.
     */
    private Disposable userDisposable;
    /**
     * Handle of the device search poll; setDefault disposes it, and so does closeSearch once the
     * device is found.
     */
    private Disposable searchDisposable;
    /**
     * Handle of the two-second reconnect poll; null when none runs, which stops reConnectDevice
     * from starting a second one.
     */
    private Disposable reConnectDisposable;

    private Disposable unWaveDisposable;
    private Disposable warningDisposable;

    /**
     * Set when the sensor drops without the user asking and cleared only by a successful read;
     * resumeWork and setDefault check it to start or stop the reconnect poll.
     */
    private boolean isReConnect = false;
    private int curSynCount = 0;
    private final int synCount = 3;

    private boolean isFirstSyn = true;
    /**
     * Gates only the chart: samples still go to waveDataPool while this is false, so the pool
     * keeps filling while the fragment is hidden or stopped.
     */
    private boolean isShowWave = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_healthindex2, container, false);
        // Binding happens before init(), so the @BindView fields are already set when init() runs.
        unbinder = ButterKnife.bind(this, v);
        init();
        return v;
    }




    @Override
    public void initData() {
        // The check keeps a second call from registering the same subscriber twice, which EventBus
        // does not allow.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);//订阅EventBus

        // The mvList entries added next must exist before the zoom call below reads index 0.
        waveDataPool = WaveDataPool.getInstance();//过程数据相关
        mvList.add(MV.MV_2);
        mvList.add(MV.MV_2P5);
        mvList.add(MV.MV_5);
        mvList.add(MV.MV_10);
        mvList.add(MV.MV_25);
        mvList.add(MV.MV_50);
        mvList.add(MV.MV_100);
        mvList.add(MV.MV_200);
        // The chart wraps the bound lcHR view and starts at mvList.get(0), the smallest step.
        lineChart = new EEGLineChart(lcHR);
        lineChart.show();
        lineChart.zoom(mvList.get(mvIndex));//设置初始幅值缩放比例
        arrhythmiaTool = new ArrhythmiaTool();

        // The dial setup runs 100 ms later on the main thread instead of at once, so until then
        // the dials have no labels, types or maximums.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pcHR.init(); //心率表盘
                pcPress.init(); //压力表盘
                pcBalance.init(); //平衡能力表盘
                pcFatigue.init(); //疲劳表盘
                pcFatigue.setLabel(getResources().getString(R.string.fatigue));
                pcBalance.setLabel(getResources().getString(R.string.score_balance));
                pcPress.setLabel(getResources().getString(R.string.press));
                pcPress.setCircleType(2);
                pcHR.setCircleType(1);
                pcFatigue.setCircleType(3);

                // The age from the stored birthday sets the heart-rate dial range below and also
                // feeds the stress and fatigue formulas.
                int age = AgeUtils.getAge(SharedpreferencesUtils.getBirthday());

                // The heart-rate dial tops out at 220 minus age; for example, age 30 gives 190.
                // The other dials get fixed maximums of 100, 100 and 15.
                pcHR.setMax(220 - age);
                pcPress.setMax(100);
                pcFatigue.setMax(100);
                pcBalance.setMax(15);

            }
        }, 100);

        // The SDNN table must be filled before the first dial poll, because getFatigue looks
        // entries up by age and sex.
        addData();


        // The comparison uses ==, so it matches only when getLocale returns the same Locale
        // constant object; the Japanese branch changes nothing.
        Locale currentLocale = MyApplication.getLocale();
        if (currentLocale == Locale.ENGLISH) {

            tvArrhythmia.setTextSize(UnitConversionUtils.sp2px(getContext(),4));
        }else if (currentLocale == Locale.JAPAN){

        }
    }




    /**
     * Delivered on the main thread; it shows a new tint dialog each time the event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindDeviceMissEvent(BindDeviceMissEvent event) {
        BindDeviceMissTintDialog bindDeviceMissTintDialog = new BindDeviceMissTintDialog(getContext());
        bindDeviceMissTintDialog.show();
    }


    /**
     * Sticky, so a search event posted before this fragment registered is still delivered at
     * registration. Without a saved MAC it shows the bind-sensor dialog instead of searching.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void searchAndReadDevice(SearchAndrConEvent event) {
        if (SharedpreferencesUtils.getMac() != null) {

            // The scan starts before the poll below, which only asks LocalDataScanner whether it
            // has already seen the saved device.
            LocalDataScanner.getInstance().scan();
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getResources().getString(R.string.search_default_device));
            dialog.setCancelable(true);
            dialog.show();

            // interval emits 0 after one second and then 1, 2, ... once a second until
            // searchDisposable is disposed.
            Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
                @Override
                public void onSubscribe(Disposable d) {
                    searchDisposable = d;
                }

                @Override
                public void onNext(Long aLong) {
                    String mac;
                    if ((mac = SharedpreferencesUtils.getMac()) != null) {
                        // Tick 4 arrives about five seconds after subscribing. The not-found
                        // dialog appears once, but the poll keeps running, so a device found later
                        // still completes the search.
                        if (aLong == 4) {//超过4s,表示搜索不到传感器，直接弹窗提示
                            dialog.dismiss();
                            SensorNotFoundDialog sensorNotFoundDialog =new SensorNotFoundDialog(getContext());
                            sensorNotFoundDialog.show();


                        }


                        // The MAC is read again on every tick, so a MAC cleared during the search
                        // stops any matching until it is set again.
                        hrvDevice = LocalDataScanner.getInstance().getHRVDevice(mac);
                        if (hrvDevice != null) {//找到对应的设备则停止计时器
                            dialog.dismiss();
                            // Posted sticky, so subscribers that register later still receive the
                            // success.
                            EventBus.getDefault().postSticky(new SearchSuccessEvent());
                            closeSearch();

                            // Dial polling starts only after closeSearch has stopped this timer;
                            // listenUser does nothing if a dial poll already runs.
                            listenUser();//启动表盘刷新
                            showWarningForMeanRRI();
                        }

                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });


        }else {

            // Reached when no MAC is stored, so there is no device to search for.
            BindSensorTintDialog bindSensorTintDialog = new BindSensorTintDialog(getContext());
            bindSensorTintDialog.show();
        }
    }




    /**
     * Hiding acts like onStop and showing acts like onResume, so a fragment swapped out by show
     * and hide stops its timers as well.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden)
            setDefault();
        else
            resumeWork();
    }

    /**
     * Pairs with onResume: setDefault disposes every timer that resumeWork or the search may have
     * started.
     */
    @Override
    public void onStop() {
        super.onStop();
        setDefault();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeWork();



    }

    /**
     * Restarts dial polling only if a MAC is saved and the scanner already knows that device;
     * otherwise it leaves the screen as setDefault left it.
     */
    private void resumeWork() {

        String mac = SharedpreferencesUtils.getMac();
        if (mac != null) {
            hrvDevice = LocalDataScanner.getInstance().getHRVDevice(mac);
            if (hrvDevice != null) {
                // Set before listenUser, so chart updates resume at the same time as the dial
                // poll.
                isShowWave = true;

                listenUser();
                tvDeviceName.setText(hrvDevice.getDeviceName());
                // A reconnect still pending from an earlier drop resumes its two-second poll here.
                if (isReConnect) {
                    reConnectDevice();
                }
            }
        }


    }

    /**
     * Stops all repeating work without clearing isReConnect, so resumeWork can pick up a pending
     * reconnect later; the chart is reset as well.
     */
    private void setDefault() {
        isShowWave = false;
        if (null != lineChart)
            lineChart.setDefault();
        // Disposing and nulling userDisposable lets listenUser start a fresh poll on the next
        // resume.
        stopListen();
        if (searchDisposable != null) {
            searchDisposable.dispose();
            searchDisposable = null;
        }

        if (isReConnect) {
            stopReConnectDevice();
        }
    }


    /**
     * Nulls the handle after disposing it; listenUser starts a new poll only when the handle is
     * null.
     */
    private void stopListen() {
        if (userDisposable != null) {
            userDisposable.dispose();
            userDisposable = null;
        }
    }

    /**
     * Nulled after disposal, so reConnectDevice can start a new poll later.
     */
    private void stopReConnectDevice() {
        if (reConnectDisposable != null) {
            reConnectDisposable.dispose();
            reConnectDisposable = null;
        }
    }


    /**
     * Polls every two seconds until the scanner has a package for the saved MAC, then restarts the
     * dial poll and the mean RR check and disposes itself. The null check means only one such poll
     * runs at a time.
     */
    private void reConnectDevice() {
        if (reConnectDisposable == null) {
            Observable.interval(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
                @Override
                public void onSubscribe(Disposable d) {
                    reConnectDisposable = d;
                }

                @Override
                public void onNext(Long aLong) {
                    String mac = SharedpreferencesUtils.getMac();
                    // A package for the MAC is taken as the sign that the sensor is back;
                    // isReConnect stays true until a read succeeds.
                    HRVPackage lastPackage = LocalDataScanner.getInstance().getLastPackage(mac);
                    if (lastPackage != null) {
                        listenUser();
                        showWarningForMeanRRI();
                        // reConnectDisposable is already set in onSubscribe, so this call can
                        // dispose the timer from inside its own onNext.
                        stopReConnectDevice();//关闭掉自身
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Starts a new read if SensorMemory is not already reading; otherwise it only adds an observer
     * that feeds samples into the pool and chart. Either way each sample goes to waveDataPool, and
     * to the chart only while isShowWave is true.
     */
    private void read(HRVDevice hrvDevice) {
        if (!SensorMemory.getInstance().isRead()) {


            // The dialog is built here but shown only in onStart, and it cannot be dismissed by
            // the user while syncing.
            ProgressDialog progressDialog = new ProgressDialog(getActivity());//显示"正在同步"的进度条对话框
            progressDialog.setTitle(getString(R.string.warm_hit));
            progressDialog.setMessage(getString(R.string.syn));
            progressDialog.setCancelable(false);//是否可以返回

            SensorMemory.getInstance().read(hrvDevice, new SensorMemory.OnStateListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onError(String error) {
                    ToastUtils.makeText(error);
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(WaveformParam param) {
                    // On success the threshold is reset, the chart is cleared, a new scan starts
                    // and the chart width is set from the returned parameters.
                    progressDialog.dismiss();
                    isReConnect = false;//重连成功
                    waveDataPool.initThresholdValue(null);
                    lineChart.setDefault();
                    LocalDataScanner.getInstance().scan();
                    // The chart holds getDR() times 4 points; for example, a getDR() of 250 gives
                    // 1000 points.
                    lineChart.setXMaxCount(param.getDR() * 4);
                    lineChart.update();
                    tvDeviceName.setText(hrvDevice.getDeviceName());

                }

                @Override
                public void onRead(double[] data) {
                    // Samples reach the pool before the isShowWave check, so the pool keeps every
                    // sample even while the chart is hidden.
                    waveDataPool.addData(data);

                    if (isShowWave) {
                        lineChart.addPoint(data);
                        lineChart.update();
                    }
                }

                @Override
                public void onProgress(float v) {

                }

                // Every disconnect clears the chart and turns the switch off. A drop the user did
                // not ask for also clears the scanner cache, stops the dial poll, blanks the dials
                // and schedules a reconnect.
                @Override
                public void onDisConnected(boolean isUserDisConnected) {
                    lineChart.setDefault();
                    lineChart.update();
                    scSwitch.setState(false);
                    if (!isUserDisConnected) {
                        LocalDataScanner.getInstance().clearAllSensor();//清缓存
                        stopListen();
                        uiReset();
                        isReConnect = true;
                        // The reconnect poll starts 8 s after the drop; reConnectDevice ignores
                        // the call if a poll already runs.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reConnectDevice();
                            }
                        }, 8000);
                    }
                }
            });
        } else {
            // Added when a read is already running, so this fragment gets samples without starting
            // a second read.
            SensorMemory.getInstance().addObserver(new SensorMemory.ObServer() {
                @Override
                public void onRead(double[] data) {
                    waveDataPool.addData(data);
                    if (isShowWave) {
                        lineChart.addPoint(data);
                        lineChart.update();
                    }
                }
            });
        }

    }

    /**
     * Blanks the device name, battery and arrhythmia text and resets all four dials; listenUser
     * calls it when no package is found.
     */
    private void uiReset() {
        tvDeviceName.setText("");//设备名称重置
        tvBattery.setText("");//电池电量重置
        pcHR.reset(); //心率表盘
        pcPress.reset(); //压力表盘
        pcBalance.reset(); //平衡能力表盘
        pcFatigue.reset(); //疲劳表盘
        tvArrhythmia.setText("");
    }

    /**
     * Polls the latest package for the saved MAC once a second. Heart rate, device name, battery
     * and arrhythmia count update on every tick, and stress, fatigue, balance and the HRR1 and MHR
     * texts only on even ticks. The null check on userDisposable prevents a second poll.
     */
    private void listenUser() {
        if (userDisposable == null) {
            Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        public void onSubscribe(Disposable d) {
                            userDisposable = d;
                        }

                        @Override
                        public void onNext(Long aLong) {

                            // The MAC is read again on every tick, so this follows whatever MAC is
                            // saved at that moment.
                            HRVPackage lastPackage = LocalDataScanner.getInstance().getLastPackage(SharedpreferencesUtils.getMac());
                            if (lastPackage != null) {

                                int hr = lastPackage.getHr();//心率
                                // A negative heart rate resets the dial instead of showing the
                                // value; the battery text below uses the same rule.
                                if (hr >= 0) {
                                    pcHR.setData(hr);
                                } else {
                                    pcHR.reset();
                                }

                                tvDeviceName.setText(lastPackage.getDevice().getDeviceName());//设备名称

                                int battery = lastPackage.getBattery();
                                if (battery >= 0) {
                                    tvBattery.setText(getString(R.string.battery_value, battery) + "%");//电池电量
                                } else {
                                    tvBattery.setText(getString(R.string.battery_value_not_catch));
                                }

                                //每隔2s刷新数据，避免闪动
                                if (aLong % 2 == 0) {

                                    // Reached on ticks 0, 2, 4 and so on, about every two seconds.
                                    // getPress and getFatigue return -1 when meanRRI is 0, and
                                    // those dials then keep their last value.
                                    int press = getPress(lastPackage);
                                    if (press >= 0) {
                                        pcPress.setData(press);

                                    }


                                    int fatigue = getFatigue(lastPackage);
                                    if (fatigue >= 0) {
                                        pcFatigue.setData(fatigue);
                                    }


                                    int hrvProgress = lastPackage.getHrvProgress();
                                    float lf_HF = lastPackage.getLF_HF();
                                    // hrvProgress 0 or 100 shows the LF/HF value on the balance
                                    // dial, but only 100 removes the covers. Any other value shows
                                    // collection progress and covers the stress and fatigue dials.
                                    if (hrvProgress == 0) {
                                        pcBalance.setData(lf_HF);
                                    } else if (hrvProgress == 100) {
                                        pcBalance.setData(lf_HF);
                                        pcPress.setCoverVisible(false);//隐藏压力和疲劳表盘的遮罩
                                        pcFatigue.setCoverVisible(false);
                                    } else {
                                        pcBalance.setCollectProgress(hrvProgress);
                                        pcPress.setCoverVisible(true);//采集中显示压力和疲劳表盘的遮罩
                                        pcFatigue.setCoverVisible(true);
                                    }

                                    int hrr1 = lastPackage.getHRR1();//HRR1
                                    long maxHateThroughTime = lastPackage.getMaxHateThroughTime(); //MaxHateThroughTime
                                    int maxHate = lastPackage.getMaxHate();//MHR


                                    // Zero or negative values show "--" in place of the number;
                                    // this applies to HRR1, MHR and the time below.
                                    if (hrr1 > 0)
                                        tvRHR.setText("HRR1:" + hrr1);
                                    else
                                        tvRHR.setText("HRR1:--");

                                    if (maxHate > 0)
                                        tvMHR.setText("MHR:" + maxHate);
                                    else
                                        tvMHR.setText("MHR:--");

                                    // The time is formatted with the pattern HH:mm:ss.
                                    if (maxHateThroughTime > 0)
                                        tvMaxHateThroughTime.setText("Time:" + DateUtils.getTime("HH:mm:ss", maxHateThroughTime));
                                    else
                                        tvMaxHateThroughTime.setText("Time:--");

                                }

                                // The count is formatted into the arrhythmia string resource on
                                // every tick, including ticks that skip the two-second block.
                                int arrhythmiaCount = lastPackage.getArrhythmiaCount();//心律失常
                                tvArrhythmia.setText(getResources().getString(R.string.arrhythmia, arrhythmiaCount));
                            } else {//没有找到对应的包就显示空
                                // With no package the whole display is blanked, so stale readings
                                // do not stay on screen after the sensor goes away.
                                uiReset();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    //hrvp 计算压力
    private int getPress(HRVPackage hrvp) {
        // Returns a stress value clamped to 0..100, or -1 when there is no package or meanRRI is
        // 0, so that a 0 can still reach the screen.
        if (hrvp != null) {
            int meanRRI = hrvp.getMeanRRI();
            if (meanRRI == 0)
                return -1;
            // Integer division, so meanRRI 800 gives HR 75, and any meanRRI above 60000 gives 0.
            int HR = 60000 / meanRRI;
            int age = AgeUtils.getAge(SharedpreferencesUtils.getBirthday());
            int restHR = SharedpreferencesUtils.getRestHR();
            float lf_hf = hrvp.getLF_HF();
            // Math.pow makes each denominator a double, so these three divisions do not truncate
            // even though the numerators are ints. Example with age 30 and getRestHR() 70: the
            // shared denominator is 30 * 57400 = 1722000, which gives a1 ≈ 0.00479, a2 ≈ -0.0270
            // and a3 ≈ -6.585.
            double a1 = ((restHR * 25 + age * 3 - 1510) * 25) / ((restHR - 40) * (restHR * 5 * age - 1560 * age - 850 * restHR + 4 * Math.pow(age, 2) + 149600));
            double a2 = -5 * (125 * Math.pow(restHR, 2) - 12 * Math.pow(age, 2) + 5280 * age - 750800) / ((restHR - 40) * (restHR * 5 * age - 1560 * age - 850 * restHR + 4 * Math.pow(age, 2) + 149600));
            double a3 = -200 * (-125 * Math.pow(restHR, 2) + 5000 * restHR + 12 * Math.pow(age, 2) - 4680 * age + 448800) / ((restHR - 40) * (restHR * 5 * age - 1560 * age - 850 * restHR + 4 * Math.pow(age, 2) + 149600));
            // Continuing the age 30 and getRestHR() 70 example with HR 75, the quadratic gives
            // about 26.95 - 2.03 - 6.59 = 18.34.
            double press = a1 * Math.pow(HR, 2) + a2 * HR + a3;
            String testMessage = "";
            testMessage += "HR:" + HR + "\n";
            testMessage += "age:" + age + "\n";
            testMessage += "R:" + restHR + "\n";
            testMessage += "LFHF:" + lf_hf + "\n";
            testMessage += "A" + ":" + a1 + "\n";
            testMessage += "B" + ":" + a2 + "\n";
            testMessage += "C" + ":" + a3 + "\n";
            // With lf_hf 1.0 the example becomes 18.34 * 0.6 - 0.19 + 6.39 - 12 ≈ 5.20.
            press = press * 0.6 - 0.19 * Math.pow(lf_hf, 2) + 6.39 * lf_hf - 12;
            // Out-of-range results are clamped to 0 or 100; the (int) cast then drops the
            // fraction, so 5.20 returns 5.
            if (press < 0) return 0;
            if (press > 100.0) return 100;
            return (int) press;
        }
        return -1;
    }

    /**
     * Set by the first call to showWarningForMeanRRI and never reset, which blocks later calls.
     */
    private boolean isWarning = false;

    private void showWarningForMeanRRI() {
        if (!isWarning) {
            isWarning = true;
            // Polls 50 times, 200 ms apart, starting at once, so the last poll is at about 9.8 s.
            // The warning is shown only if every poll saw a mean RR interval of 0. Since isWarning is
            // never cleared, this runs at most once per fragment instance.
            Observable.intervalRange(0, 50, 0, 200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {

                // One flag per subscription; a single nonzero reading during the poll is enough to
                // suppress the warning.
                private boolean isMeanRRIZero = true;

                @Override
                public void onSubscribe(Disposable d) {
                    warningDisposable = d;
                }

                @Override
                public void onNext(Long aLong) {
                    // Reads hrvDevice on every poll, so a device swap during the poll is picked up
                    // by the next reading.
                    int meanRRI = LocalDataScanner.getInstance().getMeanRRI(hrvDevice);
                    if (meanRRI != 0)
                        isMeanRRIZero = false;
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {
                    // onComplete runs only after all 50 emissions, not when the poll is disposed
                    // early.
                    if (isMeanRRIZero) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getString(R.string.warm_by_heart));
                        builder.setMessage(getString(R.string.warm_meanrri_msg));
                        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        //解决调用程序此Dialog变的很宽
                        AutoSizeCompat.autoConvertDensity(getContext().getResources(),360,true);
                        // The window flags and size below are applied after show(), once the
                        // dialog has a window.
                        final AlertDialog dialog = builder.show();

                        //让对话框可获取焦点并显示软键盘
                        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        //设置宽高
                        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                        // Sets the dialog size to 320 by 210 dp, converted to pixels for the
                        // current screen.
                        lp.width = UnitConversionUtils.dip2px(getContext(),320);
                        lp.height = UnitConversionUtils.dip2px(getContext(),210);
                        dialog.getWindow().setAttributes(lp);



                    }
                }
            });
        }
    }

    //根据心率和SDNN计算疲劳度
    private int getFatigue(HRVPackage hrvp){
        // Returns a fatigue value clamped to 0..100, or -1 when there is no package or meanRRI is
        // 0. SDNN is only used once HR exceeds the value from getRestHR(). At or below it, the
        // result rises linearly from 0 at HR 40 to 20 at that value.
        if(hrvp!=null)
        {
            // A meanRRI of 0 returns -1, which listenUser treats as "keep the last value"; the
            // same integer HR conversion as in getPress follows.
            int meanRRI = hrvp.getMeanRRI();
            if (meanRRI == 0)
                return -1;
            int HR = 60000 / meanRRI;
            int sex = SharedpreferencesUtils.getSex();
            int age = AgeUtils.getAge(SharedpreferencesUtils.getBirthday());
            double fatigue =-1;
            int restHR =SharedpreferencesUtils.getRestHR();
            float SDNN = hrvp.getSDNN();
            double a1=-1;
            double b1=-1;
            double a2=-1;
            double b2=-1;
            double a3=-1;
            double b3=-1;
            // Above the getRestHR() value the curve is piecewise linear in SDNN and continuous. It
            // gives 0 at the max SDNN, 20 at the standard, 60 at the point 30 % of the way from
            // min to standard, and 100 at the min. Lower SDNN means more fatigue.
            if(HR>restHR) {
                // Example with min 10, standard 40 and max 130: SDNN 30 falls in the middle
                // segment, where a2 = -40 / 21 ≈ -1.905 and b2 ≈ 96.19, giving fatigue ≈ 39.
                if(SDNN>getStandardSDNN(age,sex))
                {
                    a1= -20.0/(getMaxSDNN(age,sex)-getStandardSDNN(age,sex));
                    b1= -a1*getMaxSDNN(age,sex);
                    fatigue=a1*SDNN+b1;
                }else {
                    // The boundary is 30 % of the way from min to standard; with min 10 and
                    // standard 40 it is 19, where the middle and last segments both give 60.
                    if (SDNN>(getStandardSDNN(age,sex)*0.3+getMinSDNN(age,sex)*0.7)) {
                        a2 = -40/((getStandardSDNN(age,sex)-getMinSDNN(age,sex))*0.7);
                        b2 = 20-a2*getStandardSDNN(age,sex);
                        fatigue=a2*SDNN+b2;
                    } else {
                        // This segment goes from 60 at the boundary to 100 at the min SDNN; values
                        // below the min exceed 100 and are clamped below.
                        a3 = 40 / ((getMinSDNN(age,sex)-getStandardSDNN(age,sex)) * 0.3);
                        b3 = 100 - a3 * getMinSDNN(age,sex);
                        fatigue = a3 * SDNN + b3;
                    }
                }
            }else {
                // Example: with a getRestHR() value of 70, HR 55 gives 15 / 30 * 20 = 10.
                fatigue=(HR-40)*1.0f/(restHR-40)*20;
            }
            String testMessage="";
            testMessage+="HR:"+HR+"\n";
            testMessage+="age:"+age+"\n";
            testMessage+="R:"+restHR+"\n";
            testMessage+="SDNN:"+SDNN+"\n";
            testMessage+="A1:"+a1+"\n";
            testMessage+="B1:"+b1+"\n";
            testMessage+="A2:"+a2+"\n";
            testMessage+="B2:"+b2+"\n";
            testMessage+="A3:"+a3+"\n";
            testMessage+="B3:"+b3+"\n";
            // Clamps to 0..100; an HR below 40 in the lower branch comes out negative and is
            // returned as 0.
            if (fatigue<0)return 0;
            if(fatigue>100.0)return 100;
            return (int)fatigue;
        }
        return -1;
    }
    /**
     * Copies the list for the given sex and returns the standard value of the first entry whose
     * age range holds the age, or 0 when none does. The (int) cast drops any fraction, so 37.5
     * gives 37.
     */
    private int getStandardSDNN(int age,int sex){
        List<SDNNBean> sdnnBeanList = new ArrayList<>();
        if (sex==0){
            sdnnBeanList.addAll(womanList);
        }else {
            sdnnBeanList.addAll(manList);
        }
        // The first match wins, so if age bands ever overlapped, the earlier entry would take
        // precedence.
        for (SDNNBean sdnnBean : sdnnBeanList) {
            if (sdnnBean.inAge(age)) return (int)sdnnBean.getStandard();
        }
        return 0;
    }
    /**
     * Same lookup as getStandardSDNN, but returns the first matching entry's max, truncated to an
     * int, or 0 when no entry matches.
     */
    private int getMaxSDNN(int age, int sex){
        List<SDNNBean> sdnnBeanList = new ArrayList<>();
        if (sex==0){
            sdnnBeanList.addAll(womanList);
        }else {
            sdnnBeanList.addAll(manList);
        }
        for (SDNNBean sdnnBean : sdnnBeanList) {
            if (sdnnBean.inAge(age)) return (int)sdnnBean.getMax();
        }
        return 0;
    }
    /**
     * Same lookup again for the min value; getFatigue calls these three lookups several times for
     * each computation.
     */
    private int getMinSDNN(int age, int sex){
        List<SDNNBean> sdnnBeanList = new ArrayList<>();
        if (sex==0){
            sdnnBeanList.addAll(womanList);
        }else {
            sdnnBeanList.addAll(manList);
        }
        for (SDNNBean sdnnBean : sdnnBeanList) {
            if (sdnnBean.inAge(age)) return (int)sdnnBean.getMin();
        }
        return 0;
    }

    /**
     * Called from the search poll once the device is found; it stops that poll and nulls the
     * handle so setDefault skips it.
     */
    private void closeSearch() {

        searchDisposable.dispose();
        searchDisposable = null;
    }

    /**
     * Fills both age tables; it must run once before any fatigue computation. A second call would
     * append duplicate entries, which are harmless because the first match wins.
     */
    private void addData() {
        // The last two numbers of consecutive entries run 0–2, 3–4, 5–7 and so on up to 80–100,
        // with no gaps or overlaps.
        SDNNBean sdnnBean1 = new SDNNBean(1, 31.8f, 95.4f, 258f, 0, 2);
        SDNNBean sdnnBean2 = new SDNNBean(1, 30f, 91.3f, 250.4f, 3, 4);
        SDNNBean sdnnBean3 = new SDNNBean(1, 27.8f, 86f, 240.5f, 5, 7);
        SDNNBean sdnnBean4 = new SDNNBean(1, 24.7f, 78.3f, 255.7f, 8, 11);
        SDNNBean sdnnBean5 = new SDNNBean(1, 21.1f, 69.3f, 208f, 12, 15);
        SDNNBean sdnnBean6 = new SDNNBean(1, 17.8f, 60.7f, 190.9f, 16, 19);
        SDNNBean sdnnBean7 = new SDNNBean(1, 13.9f, 48.5f, 161.4f, 20, 29);
        SDNNBean sdnnBean8 = new SDNNBean(1, 11f, 37.5f, 129.4f, 30, 39);
        SDNNBean sdnnBean9 = new SDNNBean(1, 8.8f, 30.4f, 113.7f, 40, 49);
        SDNNBean sdnnBean10 = new SDNNBean(1, 6.9f, 24.4f, 103.4f, 50, 59);
        SDNNBean sdnnBean11 = new SDNNBean(1, 5.6f, 20.4f, 104.8f, 60, 69);
        SDNNBean sdnnBean12 = new SDNNBean(1, 4.7f, 17.8f, 120.9f, 70, 79);
        SDNNBean sdnnBean13 = new SDNNBean(1, 3.9f, 15.6f, 158.3f, 80, 100);
        manList.add(sdnnBean1);
        manList.add(sdnnBean2);
        manList.add(sdnnBean3);
        manList.add(sdnnBean4);
        manList.add(sdnnBean5);
        manList.add(sdnnBean6);
        manList.add(sdnnBean7);
        manList.add(sdnnBean8);
        manList.add(sdnnBean9);
        manList.add(sdnnBean10);
        manList.add(sdnnBean11);
        manList.add(sdnnBean12);
        manList.add(sdnnBean13);

        // Entries here start with 0 and go into womanList, the list the lookups choose when the
        // sex value is 0.
        SDNNBean sdnnBean14 = new SDNNBean(0, 31.1f, 103.8f, 271.9f, 0, 2);
        SDNNBean sdnnBean15 = new SDNNBean(0, 31.2f, 98.6f, 261.9f, 3, 4);
        SDNNBean sdnnBean16 = new SDNNBean(0, 28.9f, 92.3f, 249.8f, 5, 7);
        SDNNBean sdnnBean17 = new SDNNBean(0, 25.8f, 84f, 233.5f, 8, 11);
        SDNNBean sdnnBean18 = new SDNNBean(0, 22.7f, 75.2f, 215.7f, 12, 15);
        SDNNBean sdnnBean19 = new SDNNBean(0, 20f, 67.3f, 199.2f, 16, 19);
        SDNNBean sdnnBean20 = new SDNNBean(0, 16.6f, 56f, 172.7f, 20, 29);
        SDNNBean sdnnBean21 = new SDNNBean(0, 13.3f, 43.4f, 137.8f, 30, 39);
        SDNNBean sdnnBean22 = new SDNNBean(0, 10.6f, 33.3f, 109.5f, 40, 49);
        SDNNBean sdnnBean23 = new SDNNBean(0, 8.4f, 25.6f, 90.2f, 50, 59);
        SDNNBean sdnnBean24 = new SDNNBean(0, 6.9f, 20.7f, 82.8f, 60, 69);
        SDNNBean sdnnBean25 = new SDNNBean(0, 5.9f, 17.9f, 89.5f, 70, 79);
        SDNNBean sdnnBean26 = new SDNNBean(0, 5.1f, 16.1f, 126.1f, 80, 100);
        womanList.add(sdnnBean14);
        womanList.add(sdnnBean15);
        womanList.add(sdnnBean16);
        womanList.add(sdnnBean17);
        womanList.add(sdnnBean18);
        womanList.add(sdnnBean19);
        womanList.add(sdnnBean20);
        womanList.add(sdnnBean21);
        womanList.add(sdnnBean22);
        womanList.add(sdnnBean23);
        womanList.add(sdnnBean24);
        womanList.add(sdnnBean25);
        womanList.add(sdnnBean26);
    }

    /**
     * Called when the slide switch closes; whether this counts as a user disconnect is decided
     * inside SensorMemory.
     */
    private void stopRead() {
        SensorMemory.getInstance().stopRead();

    }

    @Override
    public void initListener() {
        // Wires the help icon, the balance dial label, the arrhythmia row, the slide switch, the
        // device-name tap and the two zoom buttons.
        ivQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionDialog questionDialog = new QuestionDialog(getActivity());
                questionDialog.show();

            }
        });


        pcBalance.setLabelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),BreatheTrainningActivity.class);
                startActivity(intent);
            }
        });


        rlArrhythmia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ArrhythmiaActivity.class);
                startActivity(intent);

            }
        });

        // Opening the switch starts a read only if the scanner already holds a package for the
        // saved MAC; otherwise the switch springs back off.
        scSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                //打开侧滑的时候调用
                HRVPackage lastPackage = LocalDataScanner.getInstance().getLastPackage(SharedpreferencesUtils.getMac());
                // Without a package there is no device to read from, so the toast is shown and the
                // switch state is reset to off.
                if (lastPackage == null) {
                    ToastUtils.makeText("搜索不到传感器");
                    scSwitch.setState(false);
                } else
                    read(lastPackage.getDevice());
            }

            @Override
            public void close() {
                stopRead();

            }
        });

        tvDeviceName.setOnClickListener( //点击设备名开启波形图控制
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the device name switches the chart's control mode on.
                        lineChart.setControlEnable();
                    }
                }
        );
        ivZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Zooming stops at the last mvList entry; further taps do nothing.
                if (mvIndex < mvList.size() - 1) {
                    mvIndex++;
                    lineChart.zoom(mvList.get(mvIndex));
                }
            }
        });
        ivShrink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shrinking stops at index 0, the smallest step.
                if (mvIndex > 0) {
                    mvIndex--;
                    lineChart.zoom(mvList.get(mvIndex));
                }
            }
        });
    }

    /**
     * Builds a down event and an up event at the same point, 1000 ms apart, and passes both
     * straight to the view's onTouchEvent before recycling them.
     */
    private void simulateClick(View tv, float x, float y) {
        long downTime = SystemClock.uptimeMillis();
        final MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        final MotionEvent upEvent = MotionEvent.obtain(downTime + 1000, downTime + 1000, MotionEvent.ACTION_UP, x, y, 0);
        tv.onTouchEvent(downEvent);
        tv.onTouchEvent(upEvent);
        downEvent.recycle();
        upEvent.recycle();
    }

    /**
     * Creates an ExplainDialog for the hosting activity and shows it.
     */
    private void showExplainDialog() {

        ExplainDialog explainDialog = new ExplainDialog(getActivity());
        explainDialog.showExplainDialog();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The mean RR poll ends with the fragment, before its dialog would need the activity.
        if (warningDisposable != null) {
            warningDisposable.dispose();
        }
        // Dispose, unbind, then unregister: after unbind the bound views are cleared, and after
        // unregister no more events are delivered.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returning false makes AutoSize scale this fragment by screen height instead of width.
     */
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    /**
     * Returning 0 leaves the design size to AutoSize's global setting.
     */
    @Override
    public float getSizeInDp() {
        return 0;
    }
}
