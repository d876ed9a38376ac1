/*
 * Runs a timed heart-rate measurement screen that opens with an info dialog and starts or stops a
 * countdown from a single tap area. Each one-second tick of an RxJava countdown reads the latest
 * HRVPackage for the saved device address from LocalDataScanner and shows the running integer
 * average of the collected hr values. If every tick runs, onComplete shows a result dialog that
 * stores that average through SharedpreferencesUtils.setRestHR. A second tap before the end
 * disposes the countdown and shows a different dialog that stores nothing. The started flag,
 * disposable and dataList are shared by the click handler, the tick observer, the result dialog
 * and onDestroy.
 */
package com.dalredex.healtindex.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.fenlalix.benegearble.benegear.bean.hrv.HRVPackage;
import com.dalredex.healtindex.R;
import com.dalredex.healtindex.base.BaseActivity;
import com.dalredex.healtindex.base.LocalDataScanner;
import com.dalredex.healtindex.base.MyApplication;
import com.dalredex.healtindex.utils.SharedpreferencesUtils;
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

public class MeasurationActivity extends BaseActivity {
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.tvValue)
    TextView tvValue;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.rlStart)
    RelativeLayout rlStart;
    @BindView(R.id.tvStart)
    TextView tvStart;

    /**
     * True while a countdown runs; set by the start tap and cleared by a stop tap or by
     * onComplete.
     */
    private boolean started;
    /**
     * Number of one-second ticks per run and the top of the countdown shown in tvTime, so 30 shows
     * 29 down to 0.
     */
    private int time = 30;
    /**
     * Handle of the running countdown, or null when none runs; the stop path and onDestroy both
     * check it before disposing.
     */
    private Disposable disposable;
    /**
     * One entry per tick that found a package; each run starts it empty.
     */
    private List<Integer> dataList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature request has to come before setContentView on the next line.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_measuration);
        init();
    }

    @Override
    public void initData() {
        showWarningDialog();
    }

    /**
     * Shows an empty AlertDialog and then swaps its window content for the inflated layout; the
     * view is set after show() so it replaces the layout the dialog installs when first shown.
     */
    private void showWarningDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        // Rescales resource density to a 360-wide design baseline before inflating, so the
        // dialog's dp sizes follow that baseline.
        AutoSizeCompat.autoConvertDensity(getResources(), 360f, true);
        dialog.show();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_resthate, null);
        RelativeLayout rlIKnow=view.findViewById(R.id.rlIKnow);
        TextView tvTitle=view.findViewById(R.id.tvTitle);
        TextView tvMsg=view.findViewById(R.id.tvMsg);
        TextView tvIKnow=view.findViewById(R.id.tvIKnow);
        // Locales are compared by identity, so only the exact constants stored through
        // MyApplication.setLocale match; English shrinks all three texts, Japanese only the
        // message, others keep the layout sizes.
        if (MyApplication.getLocale()== Locale.ENGLISH){
            tvTitle.setTextSize(UnitConversionUtils.sp2px(this,5));
            tvMsg.setTextSize(UnitConversionUtils.sp2px(this,4));
            tvIKnow.setTextSize(UnitConversionUtils.sp2px(this,5));
        }else if (MyApplication.getLocale()==Locale.JAPAN){
            tvMsg.setTextSize(UnitConversionUtils.sp2px(this,5));
        }
        rlIKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setContentView(view);
        // Clearing both flags lets the dialog window take focus and input-method focus.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Fixed 250 by 250 dp square, converted to pixels for the window attributes.
        params.width = UnitConversionUtils.dip2px(this, 250);
        params.height = UnitConversionUtils.dip2px(this, 250);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // One area toggles the run: the first tap starts it and relabels the button as stop, a tap
        // while running disposes the countdown so onComplete never fires and nothing is saved.
        rlStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!started) {
                    cal();
                    started = true;
                    tvStart.setText(getResources().getString(R.string.stop));
                } else {
                    started = false;
                    if (disposable != null) {
                        disposable.dispose();
                        disposable = null;
                    }
                    showNorMeasureDialog();
                }
            }
        });
    }

    private void cal() {
        // Emptied per run so values from an earlier run never enter this run's average.
        dataList.clear();
        // Emits 0 to time-1, the first after a one-second delay, then completes; observeOn moves
        // each tick to the main thread because the observer writes to views.
        Observable.intervalRange(0, time, 1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so a stop tap or onDestroy can cancel the countdown.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Tick n shows time-1-n: the first tick, 0, shows 29 and the last, 29,
                        // shows 0.
                        tvTime.setText("" + (time - 1 - aLong));
                        String mac = SharedpreferencesUtils.getMac();
                        // A null package means no data for this tick; the tick is skipped and not
                        // counted in the average.
                        HRVPackage hrvPackage = LocalDataScanner.getInstance().getLastPackage(mac);
                        if (hrvPackage != null) {
                            int hr = hrvPackage.getHr();
                            dataList.add(hr);
                            int allHr=0;
                            for (Integer item : dataList) {
                                allHr+=item;
                            }
                            // The list holds at least the value just added, so the size is never
                            // zero here; integer division truncates, e.g. 72, 75 and 74 give 221/3
                            // = 73.
                            int perHr=allHr/dataList.size();
                            tvValue.setText(""+perHr);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // Reached only after every tick has run; an early stop prevents it by
                        // disposing. The run is over, so the next tap starts a new one.
                        started = false;
                        tvStart.setText(getResources().getString(R.string.start));
                        showMeasureSuccessDialog();
                    }
                });
    }

    /**
     * Shown after an early stop; dataList is left as is and no value is stored, and the back area
     * closes both the dialog and the screen.
     */
    private void showNorMeasureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        AutoSizeCompat.autoConvertDensity(getResources(), 360f, true);
        dialog.show();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_nor_measure, null);
        RelativeLayout rlBack = view.findViewById(R.id.rlBack);
        // Local view from the dialog layout, distinct from the tvStart field of the activity.
        TextView tvStart = view.findViewById(R.id.tvStart);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        if (MyApplication.getLocale() == Locale.JAPAN) {
            tvStart.setTextSize(UnitConversionUtils.sp2px(this, 4));
        } else if (MyApplication.getLocale() == Locale.ENGLISH) {
            tvTitle.setTextSize(UnitConversionUtils.sp2px(this, 5));
        }
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setContentView(view);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = UnitConversionUtils.dip2px(this, 250);
        params.height = UnitConversionUtils.dip2px(this, 250);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Recomputes the average over every collected value, shows it both on the screen and in the
     * dialog, and stores it before the dialog is sized.
     */
    private void showMeasureSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        AutoSizeCompat.autoConvertDensity(getResources(), 360f, true);
        dialog.show();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_success_measure, null);
        RelativeLayout rlBack = view.findViewById(R.id.rlBack);
        TextView tvData = view.findViewById(R.id.tvData);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvStart = view.findViewById(R.id.tvStart);
        if (MyApplication.getLocale() == Locale.ENGLISH) {
            tvTitle.setTextSize(UnitConversionUtils.sp2px(this, 8));
        } else if (MyApplication.getLocale() == Locale.JAPAN) {
            tvStart.setTextSize(UnitConversionUtils.sp2px(this, 4));
        }
        int allHr=0;
        for (Integer item : dataList) {
            allHr+=item;
        }
        int perHr=0;
        // If no tick found a package the list is empty, so the result stays 0 instead of dividing
        // by zero, and 0 is what gets stored.
        if(dataList.size()!=0){
            perHr=allHr/dataList.size();
        }
        tvValue.setText(""+perHr);
        tvData.setText(""+perHr);
        SharedpreferencesUtils.setRestHR(perHr);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setContentView(view);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The result dialog uses a larger 300 by 300 dp window than the other two.
        params.width = UnitConversionUtils.dip2px(this, 300);
        params.height = UnitConversionUtils.dip2px(this, 300);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a countdown still running so no tick writes to the views of a destroyed activity.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
