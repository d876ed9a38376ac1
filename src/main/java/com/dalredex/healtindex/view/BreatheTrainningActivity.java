/*
 * Runs a guided breathing exercise that repeats an inhale, hold and exhale cycle with on-screen
 * countdowns, while a circle scales up and down and a sensor waveform is drawn live. The start
 * button either begins at once, if SensorMemory is already reading, or first starts a read and
 * waits for WaveDataPool to compute its threshold. Each phase is an RxJava countdown whose
 * completion starts the next, and each tick tells WaveDataPool the current breathing trend.
 * isStartRecord is the shared flag that every phase completion checks. Stopping records heart
 * rate, halts both timers and shows a result dialog built from the pool's collected points.
 */
package com.dalredex.healtindex.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.fenlalix.benegearble.benegear.bean.WaveformParam;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVDevice;
import com.github.mikephil.charting.charts.LineChart;
import com.dalredex.healtindex.R;
import com.dalredex.healtindex.base.BaseActivity;
import com.dalredex.healtindex.base.LocalDataScanner;
import com.dalredex.healtindex.base.MyApplication;
import com.dalredex.healtindex.core.SensorMemory;
import com.dalredex.healtindex.core.WaveDataPool;
import com.dalredex.healtindex.ui.Circle;
import com.dalredex.healtindex.ui.HRDataLineChart;
import com.dalredex.healtindex.ui.TopLineChart;
import com.dalredex.healtindex.utils.DateUtils;
import com.dalredex.healtindex.utils.DialogUtils;
import com.dalredex.healtindex.utils.SharedpreferencesUtils;
import com.dalredex.healtindex.utils.ToastUtils;
import com.dalredex.healtindex.utils.UnitConversionUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.jessyan.autosize.AutoSizeCompat;

/**
 * Holds the phase lengths, the running cycle number and the two timer subscriptions that the
 * start/stop button and the phase chain share.
 */
public class BreatheTrainningActivity extends BaseActivity {
    @BindView(R.id.rlStart)
    RelativeLayout rlStart;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvValue)
    TextView tvValue;
    @BindView(R.id.tvTrainingCount)
    TextView tvTrainingCount;
    @BindView(R.id.cSmall)
    Circle cSmall;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.tvP1)
    TextView tvP1;
    @BindView(R.id.tvP6)
    TextView tvP6;
    @BindView(R.id.tvPn)
    TextView tvPn;
    @BindView(R.id.rlState)
    RelativeLayout rlState;
    @BindView(R.id.tvState)
    TextView tvState;
    @BindView(R.id.tvBlowLabel)
    TextView tvBlowLabel;
    @BindView(R.id.tvBreatheLabel)
    TextView tvBreatheLabel;
    @BindView(R.id.lc)
    LineChart lc;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.tvStart)
    TextView tvStart;

    /**
     * The three phase lengths are in seconds: each is the tick count of a 1 s intervalRange and,
     * times 1000, the circle animation length in ms.
     */
    private int inhaleCount = 4;//吸气的时长
    private int holdCount = 3;//闭气的时长
    private int blowCount = 8;//吹气的时长
    /**
     * Starts at 1 and rises only after a full exhale completes, so it is the number of the cycle
     * in progress; nothing here resets it, so a second session in the same screen continues the
     * count.
     */
    private int trainingCount = 1;//第几次训练
    /**
     * Replaced at the start of the inhale and exhale phases; stopTraining cancels whichever one is
     * current.
     */
    private AnimatorSet animatorSet;//圆的动画
    /**
     * Each phase's onSubscribe overwrites this with its own subscription, so disposing it stops
     * whichever phase is running.
     */
    private Disposable trainingDisposable;//训练的计时
    /**
     * Set to true on the first start tap, before the sensor is ready, and set back to false by the
     * stop branch or a read error.
     */
    private boolean isStartRecord;//是否开始测量
    private HRVDevice hrvDevice;//测量设备
    private WaveDataPool waveDataPool;
    private TopLineChart topLineChart;
    /**
     * Created only once training starts; it redraws the top chart on each sensor batch.
     */
    private SensorMemory.ObServer obServer;
    private Disposable disposable;
    /**
     * Elapsed seconds, reset to 0 by startTime and read by the result dialog.
     */
    private int time;//计时
    private final Handler stateHandler = new Handler();//hides the breath-state banner
    /**
     * Heart rate from LocalDataScanner, read when training starts and again when it stops.
     */
    private int afterHR,beforeHR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before the content view is set, so this call comes
        // before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_breathe_trainning);
        init();
    }

    @Override
    public void initData() {
        // The explanation dialog opens each time the screen's data is initialised, before any
        // training.
        showHintDialog();
        // English text is longer, so the title is shrunk for that locale only.
        if( MyApplication.getLocale()==Locale.ENGLISH){
            tvTitle.setTextSize(UnitConversionUtils.sp2px(this,7));
        }
        cSmall.setCircleColor(Color.parseColor("#66f4fe"));
        tvTitle.setText(getResources().getString(R.string.inhale_param,inhaleCount));
        tvTrainingCount.setText(getResources().getString(R.string.inhale_count_param,trainingCount));
        // The top chart wraps the bound LineChart; the observer created at start feeds it.
        topLineChart = new TopLineChart(lc);
        topLineChart.show();
        // The device is looked up by the stored MAC and may be null; the start button checks for
        // that.
        String macAddress = SharedpreferencesUtils.getMac();
        hrvDevice = LocalDataScanner.getInstance().getHRVDevice(macAddress);
        waveDataPool = WaveDataPool.getInstance();
        waveDataPool.setDebug(false);
        // The pool is a shared instance that outlives this screen, so onDestroy sets this listener
        // back to null.
        WaveDataPool.getInstance().setOnBreathStateListener(new WaveDataPool.OnBreathStateListener() {
            @Override
            public void onState(final String state) {
                tvState.setText(state);
                rlState.setVisibility(View.VISIBLE);
                // Each reported state hides its banner 3000 ms after being shown; a newer state
                // replaces the earlier pending hide.
                stateHandler.removeCallbacksAndMessages(null);
                stateHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rlState.setVisibility(View.GONE);
                    }
                },3000);
            }
        });
    }

    private void showHintDialog() {
        View inflate= LayoutInflater.from(this).inflate(R.layout.dialog_balancetraining,null);
        RelativeLayout rlIKnow=inflate.findViewById(R.id.rlIKnow);
        TextView tvTitle=inflate.findViewById(R.id.tvTitle);
        TextView tvMsg=inflate.findViewById(R.id.tvMsg);
        TextView tvIKnow=inflate.findViewById(R.id.tvIKnow);
        final AlertDialog dialog=DialogUtils.showCustomizedDialog(this,inflate,250,250);
        // Only English and Japanese get adjusted text sizes; other locales keep the sizes from the
        // layout.
        if( MyApplication.getLocale()==Locale.ENGLISH){
            tvTitle.setTextSize(UnitConversionUtils.sp2px(this,8));
            tvMsg.setTextSize(UnitConversionUtils.sp2px(this,3));
            tvIKnow.setTextSize(UnitConversionUtils.sp2px(this,5));
        }else if (MyApplication.getLocale()==Locale.JAPAN){
            tvTitle.setTextSize(UnitConversionUtils.sp2px(this,5));
            tvMsg.setTextSize(UnitConversionUtils.sp2px(this,4));
            tvIKnow.setTextSize(UnitConversionUtils.sp2px(this,5));

        }
        rlIKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the chart observer and the breath-state listener and ends both timers, so that
        // no tick or sensor callback reaches views after the activity is gone.
        SensorMemory.getInstance().remove(obServer);
        WaveDataPool.getInstance().setOnBreathStateListener(null);
        stopTraining();
        stopTime();
    }

    @Override
    public void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // One button toggles start and stop, with isStartRecord choosing the branch.
        rlStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a known device nothing starts and isStartRecord stays false.
                if (hrvDevice==null){
                    ToastUtils.makeText(getResources().getString(R.string.sensor_not_found));
                    return;
                }
                if (!isStartRecord){
                    // The flag is set before any sensor wait, so a tap while the progress dialog
                    // is up is handled by the stop branch.
                    isStartRecord=true;
                    // When the sensor is already streaming, threshold setup is skipped and the
                    // pool is cleared so the previous session's points don't appear.
                    if (SensorMemory.getInstance().isRead()) {
                        waveDataPool.clear();
                        tvStart.setText(getResources().getString(R.string.stop));
                        startTime();
                        startTraining();
                        beforeHR =LocalDataScanner.getInstance().getHR(hrvDevice);
                        // The observer ignores its own batch argument and redraws from the pool's
                        // line list and revised Y range, which the read listener fills.
                        obServer=new SensorMemory.ObServer() {
                            @Override
                            public void onRead(double[] datas) {
                                topLineChart.setYRange(waveDataPool.getReviseLineYMax(), waveDataPool.getReviseLineYMin());
                                topLineChart.showData(waveDataPool.getLineList());
                            }
                        };
                        SensorMemory.getInstance().addObserver(obServer);
                    }else {
                        // Not cancelable, so it stays until onGet or onError dismisses it.
                        final ProgressDialog progressDialog = new ProgressDialog(BreatheTrainningActivity.this);
                        progressDialog.setCancelable(false);
                        SensorMemory.getInstance().read(hrvDevice, new SensorMemory.OnStateListener() {
                            @Override
                            public void onStart() {
                                progressDialog.show();
                            }

                            @Override
                            public void onSuccess(WaveformParam waveformParam) {
                                // After the read succeeds, the pool computes its threshold from
                                // incoming data; only then does training start, in onGet.
                                waveDataPool.initThresholdValue(new WaveDataPool.OnGetThresholdValueListener() {
                                    @Override
                                    public void onGet() {
                                        // A screen closed while it waited starts nothing.
                                        if (isDestroyed()) {
                                            return;
                                        }
                                        progressDialog.dismiss();
                                        tvStart.setText(getResources().getString(R.string.stop));
                                        startTime();
                                        startTraining();
                                        beforeHR =LocalDataScanner.getInstance().getHR(hrvDevice);
                                        obServer=new SensorMemory.ObServer() {
                                            @Override
                                            public void onRead(double[] datas) {
                                                topLineChart.setYRange(waveDataPool.getReviseLineYMax(), waveDataPool.getReviseLineYMin());
                                                topLineChart.showData(waveDataPool.getLineList());
                                            }
                                        };
                                        SensorMemory.getInstance().addObserver(obServer);

                                    }
                                });
                            }

                            @Override
                            public void onRead(double[] datas) {
                                // Raw batches feed the pool both during threshold setup and during
                                // training.
                                waveDataPool.addData(datas);
                            }

                            @Override
                            public void onError(String msg) {
                                // Resetting the flag lets the next tap try the read again.
                                ToastUtils.makeText(msg);
                                progressDialog.dismiss();
                                isStartRecord=false;
                            }

                            @Override
                            public void onDisConnected(boolean isUserDisConnected) {

                            }

                            @Override
                            public void onProgress(float progress) {

                            }
                        });
                    }
                }else {
                    // Read before the dialog is built, since the dialog shows it.
                    afterHR=LocalDataScanner.getInstance().getHR(hrvDevice);
                    // The dialog reads time and trainingCount; stopTime does not reset time, so
                    // the order with the next lines does not change what is shown.
                    showResultDialog();
                    isStartRecord=false;
                    tvStart.setText(getResources().getString(R.string.start));
                    stopTime();
                    stopTraining();
                    // TREND_NORMAL is set on stop. During training it is TREND_UP while inhaling and
                    // TREND_DOWN while exhaling.
                    waveDataPool.setCurTrend(WaveDataPool.TREND_NORMAL);
                    SensorMemory.getInstance().remove(obServer);
                }
            }
        });
    }
    /**
     * Both handles are null-checked and then nulled, so a call when nothing is running does
     * nothing.
     */
    private void stopTraining() {
        if (trainingDisposable!=null){
            trainingDisposable.dispose();
            trainingDisposable=null;
        }
        if (animatorSet!=null){
            animatorSet.cancel();
            animatorSet=null;
        }
    }

    /**
     * Builds a non-cancelable result dialog; its left button closes the whole screen.
     */
    private void showResultDialog() {
        final AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setCancelable(false);
        AlertDialog dialog=builder.create();
        // AndroidAutoSize recomputes density for a 360 dp design width before the dialog's views
        // are inflated.
        AutoSizeCompat.autoConvertDensity(getResources(), 360, true);
        // The dialog is shown first, and its window content is then replaced with the inflated
        // layout below.
        dialog.show();
        View inflate= LayoutInflater.from(this).inflate(R.layout.dialog_result,null);
        TextView tvTime=inflate.findViewById(R.id.tvTime);
        TextView tvBreatheCount=inflate.findViewById(R.id.tvBreatheCount);
        TextView tvDoBreathCount=inflate.findViewById(R.id.tvDoBreathCount);
        TextView tvTitle=inflate.findViewById(R.id.tvTitle);
        TextView tvLeft=inflate.findViewById(R.id.tvLeft);
        LineChart lineChart=inflate.findViewById(R.id.lcDialog);
        TextView tvBeforeHR=inflate.findViewById(R.id.tvBeforeHR);
        TextView tvAfterHR=inflate.findViewById(R.id.tvAfterHR);

        RelativeLayout rlLeft=inflate.findViewById(R.id.rlLeft);
        rlLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if( MyApplication.getLocale()==Locale.ENGLISH){
            tvTitle.setTextSize(UnitConversionUtils.sp2px(this,7));
            tvTime.setTextSize(UnitConversionUtils.sp2px(this,5));
            tvLeft.setTextSize(UnitConversionUtils.sp2px(this,5));
            tvDoBreathCount.setTextSize(UnitConversionUtils.sp2px(this,5));
            tvBreatheCount.setTextSize(UnitConversionUtils.sp2px(this,5));
            tvBeforeHR.setTextSize(UnitConversionUtils.sp2px(this,5));
            tvAfterHR.setTextSize(UnitConversionUtils.sp2px(this,5));
        }else if (MyApplication.getLocale()==Locale.JAPAN){
            tvTitle.setTextSize(UnitConversionUtils.sp2px(this,6));
            tvLeft.setTextSize(UnitConversionUtils.sp2px(this,4));
        }
        tvTime.setText(getResources().getString(R.string.train_time_param, DateUtils.secToTime(time)));
        // Both counts use trainingCount, the cycle in progress. Stopping during the second inhale
        // shows 2, though one cycle finished.
        tvDoBreathCount.setText(getResources().getString(R.string.do_count_param,trainingCount));
        tvBreatheCount.setText(getResources().getString(R.string.train_count_param,trainingCount));
        tvBeforeHR.setText(getResources().getString(R.string.train_before_hr,beforeHR));
        tvAfterHR.setText(getResources().getString(R.string.train_after_hr,afterHR));

        // Copies the Y value of every collected top point into a Double array; the point count
        // also sets the chart's X span.
        HRDataLineChart heartRateLineChart = new HRDataLineChart(lineChart,waveDataPool.getAllTopDataList().size());
        Double[] data=new Double[waveDataPool.getAllTopDataList().size()];
        for (int i = 0; i < waveDataPool.getAllTopDataList().size(); i++) {
            data[i]= (double) waveDataPool.getAllTopDataList().get(i).getY();
        }
        heartRateLineChart.addPoint(data);
        heartRateLineChart.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setContentView(inflate);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Width and height are 80% of the screen in dp, converted to px. A 400 dp wide screen
        // gives 320 dp.
        params.width = UnitConversionUtils.dip2px(this,(int)(UnitConversionUtils.getWidthForDp(this) * 0.8));
        params.height = UnitConversionUtils.dip2px(this,(int)(UnitConversionUtils.getHeightForDp(this) * 0.8));
        dialog.getWindow().setAttributes(params);
        // A transparent window background lets the inflated layout's own background show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Starts one cycle at the inhale phase. Each phase's onComplete starts the next, and the
     * exhale's completion calls this method again, so cycles repeat until stopped.
     */
    private void startTraining() {
        tvTitle.setText(getResources().getString(R.string.inhale_param,inhaleCount));
        tvValue.setText(""+inhaleCount);
        tvTrainingCount.setText(getResources().getString(R.string.inhale_count_param,trainingCount));
        // intervalRange(0, 4, 1, 1 s) emits 0..3 at 1, 2, 3 and 4 s and then completes, so the
        // display shows 4, then 3, 2, 1, 0.
        Observable.intervalRange(0,inhaleCount,1,1,TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        trainingDisposable=d;
                        //设置圆的动画
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(cSmall, "scaleX", 1.0f, 3.3f);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(cSmall, "scaleY", 1.0f, 3.3f);
                        animatorSet = new AnimatorSet();
                        animatorSet.playTogether(scaleX,scaleY);
                        animatorSet.setDuration(inhaleCount*1000);
                        animatorSet.start();
                    }

                    @Override
                    public void onNext(Long aLong) {
                        tvValue.setText(""+(inhaleCount-aLong-1));
                        // Every inhale tick marks the trend as rising.
                        waveDataPool.setCurTrend(WaveDataPool.TREND_UP);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // The next phase starts only if training was not stopped meanwhile.
                        if (isStartRecord){
                            tvTitle.setText(getResources().getString(R.string.hold_breath_param,holdCount));
                            tvValue.setText(""+holdCount);

                            // The hold runs holdCount ticks; with 3 they are 0, 1 and 2 and the
                            // display shows 2, 1, 0.
                            Observable.intervalRange(0,holdCount,1,1,TimeUnit.SECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<Long>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                            trainingDisposable=d;
                                            // Any breath-state banner still showing is hidden when
                                            // the hold begins.
                                            rlState.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onNext(Long aLong) {
                                            tvValue.setText(""+(holdCount-aLong-1));
                                            // Tick index 2 is the last second of the hold only
                                            // while holdCount is 3; that tick switches the trend
                                            // to TREND_DOWN one second before exhaling starts. If
                                            // holdCount changes, this index must change with it.
                                            if (aLong!=2){
                                                waveDataPool.setCurTrend(WaveDataPool.TREND_UP);
                                            }else {
                                                waveDataPool.setCurTrend(WaveDataPool.TREND_DOWN);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {
                                            // Same stop check before the exhale starts.
                                            if (isStartRecord){
                                                tvTitle.setText(getResources().getString(R.string.exhale_param,blowCount));
                                                tvValue.setText(""+blowCount);
                                                // The exhale runs blowCount ticks, 8 by default,
                                                // counting down 7 to 0.
                                                Observable.intervalRange(0,blowCount,1,1,TimeUnit.SECONDS)
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(new Observer<Long>() {
                                                            @Override
                                                            public void onSubscribe(Disposable d) {
                                                                trainingDisposable=d;
                                                                //设置圆的动画
                                                                ObjectAnimator scaleX = ObjectAnimator.ofFloat(cSmall, "scaleX", 3.3f,1.0f);
                                                                ObjectAnimator scaleY = ObjectAnimator.ofFloat(cSmall, "scaleY", 3.3f,1.0f);
                                                                animatorSet = new AnimatorSet();
                                                                animatorSet.playTogether(scaleX, scaleY);
                                                                animatorSet.setDuration(blowCount*1000);
                                                                animatorSet.start();
                                                            }

                                                            @Override
                                                            public void onNext(Long aLong) {
                                                                tvValue.setText(""+(blowCount-aLong-1));
                                                                // Every exhale tick marks the trend as falling.
                                                                waveDataPool.setCurTrend(WaveDataPool.TREND_DOWN);
                                                            }

                                                            @Override
                                                            public void onError(Throwable e) {

                                                            }

                                                            @Override
                                                            public void onComplete() {
                                                                if (isStartRecord){
                                                                    // The count rises only when a full exhale completes
                                                                    // and training is still on.
                                                                    trainingCount+=1;
                                                                    tvTrainingCount.setText(getResources().getString(R.string.inhale_count_param,trainingCount));
                                                                    // Restarts the next cycle before pushing the
                                                                    // finished cycle's data. The new cycle's first tick
                                                                    // comes only after 1 s, so topPushTempList and
                                                                    // setCurTrend(TREND_UP) still run before any new tick.
                                                                    startTraining();
                                                                    waveDataPool.topPushTempList();
                                                                    waveDataPool.setCurTrend(WaveDataPool.TREND_UP);

                                                                }
                                                            }
                                                        });
                                            }
                                        }
                                    });
                        }

                    }
                });
    }
    /**
     * Resets the elapsed count to 0 and adds one each second until stopTime disposes the
     * subscription.
     */
    private void startTime() {
        time=0;
        tvTime.setText(DateUtils.secToTime(time));
        // interval never completes by itself, so only disposing the stored subscription ends it.
        Observable.interval(1,TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable=d;
            }

            @Override
            public void onNext(Long aLong) {
                time+=1;
                tvTime.setText(DateUtils.secToTime(time));
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Disposes the elapsed-time subscription and nulls it so a repeat call does nothing; time
     * keeps its last value.
     */
    private void stopTime() {
        if (disposable!=null){
            disposable.dispose();
            disposable=null;
        }
    }
}
