/*
 * Shows a settings screen: the body measurements, sex, birthday and resting heart rate kept in
 * SharedpreferencesUtils, plus the paired sensor's name and battery, the app version and links to
 * a manual, agreements and an update check. Each row's click handler opens a picker or dialog
 * whose selection is written back to preferences and to the row's label. Two one-second RxJava
 * timers share the main thread: deviceDisposable refreshes the paired sensor's name and battery
 * from LocalDataScanner while the fragment is visible, and deviceUpdateDisposable refreshes the
 * pairing dialog's device list, filtered by the search text, while that dialog is open. Picking a
 * device in the dialog stores its MAC, then stops and restarts the first timer so it polls the new
 * MAC.
 */
package com.dalredex.healtindex.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVPackage;
import com.joanzapata.pdfview.PDFView;
import com.dalredex.healtindex.R;
import com.dalredex.healtindex.adapter.ScanDeviceListAdapter;
import com.dalredex.healtindex.base.BaseFragment;
import com.dalredex.healtindex.base.LocalDataScanner;
import com.dalredex.healtindex.base.MyApplication;
import com.dalredex.healtindex.dialog.NewApkDownloadHintDialog;
import com.dalredex.healtindex.utils.AutoUpdateUtils;
import com.dalredex.healtindex.utils.DateUtils;
import com.dalredex.healtindex.utils.EnUnitConvert;
import com.dalredex.healtindex.utils.SharedpreferencesUtils;
import com.dalredex.healtindex.utils.StringUtils;
import com.dalredex.healtindex.utils.ToastUtils;
import com.dalredex.healtindex.utils.UnitConversionUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.jessyan.autosize.AutoSizeCompat;

/**
 * Views are injected by ButterKnife in onCreateView and released through unbinder in onDestroy, so
 * view fields are only valid between those two calls.
 */
public class SettingFragment extends BaseFragment {

    @BindView(R.id.tvBattery)
    TextView tvBattery;
    @BindView(R.id.tvMeasuration)
    TextView tvMeasuration;
    @BindView(R.id.rlMeasuration)
    RelativeLayout rlMeasuration;
    @BindView(R.id.rlAge)
    RelativeLayout rlAge;
    @BindView(R.id.rlSex)
    RelativeLayout rlSex;
    @BindView(R.id.rlWeight)
    RelativeLayout rlWeight;
    @BindView(R.id.rlHeight)
    RelativeLayout rlHeight;
    @BindView(R.id.tvHate)
    TextView tvHate;
    @BindView(R.id.rlHate)
    RelativeLayout rlHate;
    @BindView(R.id.rlPair)
    RelativeLayout rlPair;
    /**
     * Binding returned by ButterKnife.bind in onCreateView; onDestroy calls unbind on it after
     * disposing the pairing list timer.
     */
    protected Unbinder unbinder;
    @BindView(R.id.tvAge)
    TextView tvAge;
    @BindView(R.id.tvSex)
    TextView tvSex;
    @BindView(R.id.tvWeight)
    TextView tvWeight;
    @BindView(R.id.tvHeight)
    TextView tvHeight;
    @BindView(R.id.tvPairName)
    TextView tvPairName;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvVersionName)
    TextView tvVersionName;
    @BindView(R.id.rlUnit)
    RelativeLayout rlUnit;
    @BindView(R.id.rlExplain)
    RelativeLayout rlExplain;
    @BindView(R.id.rlUserProtocol)
    RelativeLayout rlUserProtocol;
    @BindView(R.id.rlPrivacy)
    RelativeLayout rlPrivacy;
    @BindView(R.id.rlVersionCheck)
    RelativeLayout rlVersionCheck;
    /**
     * Non-null only while the paired-device timer runs; startListenDevice uses it as a guard
     * against a second timer, and stopListenDevice disposes it and sets it back to null.
     */
    private Disposable deviceDisposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // ButterKnife fills the @BindView fields here, so anything that touches them has to run
        // after this line.
        unbinder = ButterKnife.bind(this, view);
        init();
        return view;
    }

    /**
     * Hiding or showing a fragment through a transaction does not call onStop or onResume, so the
     * device timer is stopped and started here as well.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            stopListenDevice();
        } else {
            startListenDevice();
        }
    }

    /**
     * Stops the device timer so it does not keep writing to labels of a fragment that is no longer
     * visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopListenDevice();
    }

    /**
     * The start call is a no-op if the timer is already running; the resting heart rate label is
     * re-read from preferences on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        startListenDevice();
        tvHate.setText(SharedpreferencesUtils.getRestHR() + "");
    }

    /**
     * Fills every label from preferences. Metric and English values are stored separately, and the
     * unit flag only chooses which pair is shown; English height is stored as total inches, as the
     * height picker writes feet * 12 + inches.
     */
    @Override
    public void initData() {
        String mac = SharedpreferencesUtils.getMac();
        // startListenDevice checks the MAC again itself, so this check only skips the call.
        if (mac != null) {
            startListenDevice();
        }
        if (!SharedpreferencesUtils.isEnUnit()) {
            tvHeight.setText(SharedpreferencesUtils.getHeight() + "cm");
            tvWeight.setText(SharedpreferencesUtils.getWeight() + "kg");
        } else {
            tvHeight.setText(EnUnitConvert.showEnHeight(SharedpreferencesUtils.getEnHeight()));
            tvWeight.setText(SharedpreferencesUtils.getEnWeight() + "lb");
        }
        int sex = SharedpreferencesUtils.getSex();
        // The sex picker stores its index with girl at 0 and boy at 1, so 0 maps to girl and any
        // other value to boy.
        if (sex == 0) {
            tvSex.setText(getResources().getString(R.string.girl));
        } else {
            tvSex.setText(getResources().getString(R.string.boy));
        }
        long birthday = SharedpreferencesUtils.getBirthday();
        // The birthday is kept as epoch milliseconds and shown as, for example, 1990/05/17.
        tvAge.setText(DateUtils.getTime("yyyy/MM/dd", birthday));

        tvHate.setText(SharedpreferencesUtils.getRestHR() + "");
        tvPairName.setText(getResources().getString(R.string.pair_device_name, SharedpreferencesUtils.getDeviceName()));
        // Under the English locale the measurement label's text size is reduced; only under the
        // Chinese locale are the user protocol and privacy rows made visible here.
        if (MyApplication.getLocale() == Locale.ENGLISH) {
            tvMeasuration.setTextSize(UnitConversionUtils.sp2px(getContext(), 4));
        } else if (MyApplication.getLocale() == Locale.CHINA) {
            rlUserProtocol.setVisibility(View.VISIBLE);
            rlPrivacy.setVisibility(View.VISIBLE);
        }

        // The label becomes "v" plus the installed versionName; if the package lookup fails, the
        // error is only printed and the label keeps its layout text.
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = "v" + packageInfo.versionName;
            tvVersionName.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if a timer is already running or no MAC is stored. The labels are filled once
     * right away, or blanked when the scanner has no package for the MAC, so they don't wait a
     * second for the first tick.
     */
    private void startListenDevice() {
        if (deviceDisposable == null) {
            String mac = SharedpreferencesUtils.getMac();
            if (mac != null) {
                HRVPackage lastPackage = LocalDataScanner.getInstance().getLastPackage(mac);
                if (lastPackage != null) {
                    tvName.setText(lastPackage.getDevice().getDeviceName());
                    tvBattery.setText(getString(R.string.battery_param, lastPackage.getBattery()) + "%");
                } else {
                    tvName.setText("");
                    tvBattery.setText("");
                }

                // interval first emits after one second and then once per second; the emitted
                // count is ignored. observeOn moves each tick to the main thread because onNext
                // writes to views.
                Observable.interval(1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Long>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Stored here so stopListenDevice can end the timer. The MAC is
                                // captured when the timer starts, so a newly paired device needs a
                                // stop and restart.
                                deviceDisposable = d;
                            }

                            @Override
                            public void onNext(Long dur) {
                                HRVPackage lastPackage = LocalDataScanner.getInstance().getLastPackage(mac);
                                // When no package is available for the MAC on a tick, the labels
                                // keep their last values, unlike the first fill above, which
                                // blanks them.
                                if (lastPackage != null) {
                                    tvName.setText(lastPackage.getDevice().getDeviceName());
                                    tvBattery.setText(getString(R.string.battery_param, lastPackage.getBattery()) + "%");
                                    tvPairName.setText(getString(R.string.pair_name_param, lastPackage.getDevice().getDeviceName()));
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
    }

    /**
     * Safe to call repeatedly; setting the field back to null lets the next startListenDevice
     * create a new timer.
     */
    private void stopListenDevice() {
        if (deviceDisposable != null) {
            deviceDisposable.dispose();
            deviceDisposable = null;
        }
    }

    /**
     * Shows the bundled English PDF manual in a dialog sized to 80% of the screen. The dialog is
     * shown before its window content is replaced, since AlertDialog builds its own layout while
     * showing and setContentView afterwards overrides it.
     */
    private void showPDFDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        // Adjusts density to a 360 dp wide design before the dialog layout is inflated, so the
        // layout is sized against that width.
        AutoSizeCompat.autoConvertDensity(getResources(), 360, true);
        dialog.show();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pdf, null);
        PDFView pdfView = view.findViewById(R.id.pdfview);
        pdfView.fromAsset("HRV_user_manual_en.pdf")
                .showMinimap(false)
                .enableSwipe(true)
                .load();
        dialog.getWindow().setContentView(view);
        // Clearing these flags lets the views in the custom content take focus and bring up the
        // soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        int widthPixels = UnitConversionUtils.getWidthForPx(getActivity());
        int heightPixels = UnitConversionUtils.getHeightForPx(getActivity());

        // For a 1080 x 1920 px screen this gives 864 x 1536 px; the int casts drop any fraction.
        double width = 0.8 * widthPixels;
        double height = 0.8 * heightPixels;

        lp.width = (int) width;
        lp.height = (int) height;
        dialog.getWindow().setAttributes(lp);
        // A transparent window background leaves only the custom layout's own background visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void initListener() {
        rlVersionCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback reports whether a newer build exists and its URL; a newer build
                // opens the download hint dialog with that URL, otherwise a toast says the version
                // is already the latest.
                AutoUpdateUtils.checkLatestVersion(getActivity(), new AutoUpdateUtils.OnLatestVersionListener() {
                    @Override
                    public void onResult(boolean hasNewerVersion,String url) {
                        if (hasNewerVersion) {
                            new NewApkDownloadHintDialog(getActivity(),url).show();
                        } else {
                            ToastUtils.makeText(StringUtils.getString(R.string.version_already_latest));
                        }
                    }
                });
            }
        });

        rlUserProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the protocol URL in whatever app handles ACTION_VIEW; startActivity throws
                // ActivityNotFoundException if no app can handle it.
                Uri uri = Uri.parse(FunctionGuideActivity.USER_PROTOCOL);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        rlPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(FunctionGuideActivity.PRIVACY_WEB);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        rlExplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPDFDialog();
            }
        });

        rlUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle flips the stored flag and shows the other stored pair of values; it
                // converts nothing, so metric and English values can disagree if they were set
                // separately.
                if (SharedpreferencesUtils.isEnUnit()) {
                    SharedpreferencesUtils.setUnit(false);
                    tvHeight.setText(SharedpreferencesUtils.getHeight() + "cm");
                    tvWeight.setText(SharedpreferencesUtils.getWeight() + "kg");
                } else {
                    SharedpreferencesUtils.setUnit(true);
                    tvHeight.setText(EnUnitConvert.showEnHeight(SharedpreferencesUtils.getEnHeight()));
                    tvWeight.setText(SharedpreferencesUtils.getEnWeight() + "lb");
                }
            }
        });

        rlHate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers 40 to 149 bpm, 110 entries, so a value's index is value - 40; a stored 60
                // preselects index 20.
                List<Integer> data = new ArrayList<>();
                for (int i = 40; i < 150; i++) {
                    data.add(i);
                }

                OptionsPickerView pvNoLinkOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        // options1 is the wheel index and is mapped back to its bpm value through
                        // the same list.
                        int checkedValue = data.get(options1);
                        tvHate.setText(checkedValue + "");
                        SharedpreferencesUtils.setRestHR(checkedValue);
                    }

                }).build();
                pvNoLinkOptions.setTitleText(getString(R.string.hate));
                pvNoLinkOptions.setSelectOptions(SharedpreferencesUtils.getRestHR() - 40);
                pvNoLinkOptions.setPicker(data, null, null);
                pvNoLinkOptions.show();
            }
        });
        rlMeasuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Measurement opens only when a MAC is stored and the scanner currently holds a
                // package for it; otherwise a toast asks the user to bind or to wear the sensor.
                String mac = SharedpreferencesUtils.getMac();
                if (mac == null) {
                    ToastUtils.makeText(getResources().getString(R.string.please_bind_sensor));
                    return;
                }
                HRVPackage lastPackage = LocalDataScanner.getInstance().getLastPackage(mac);
                if (lastPackage == null) {
                    ToastUtils.makeText(getResources().getString(R.string.please_wear_sensor));
                    return;
                }
                startActivity(new Intent(getActivity(), MeasurationActivity.class));
            }
        });
        rlAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the stored birthday; the chosen date is saved as
                // milliseconds and shown in the same yyyy/MM/dd form as initData.
                Calendar selectedDate = Calendar.getInstance();
                selectedDate.setTimeInMillis(SharedpreferencesUtils.getBirthday());
                TimePickerBuilder timePickerBuilder = new TimePickerBuilder(getContext(), new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        long timeMillis = date.getTime();
                        SharedpreferencesUtils.setBirthday(timeMillis);
                        tvAge.setText(DateUtils.getTime("yyyy/MM/dd", timeMillis));
                    }
                });
                TimePickerView timePickerView = timePickerBuilder.setDate(selectedDate).build();
                timePickerView.show();
            }
        });
        rlSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // List order sets the stored value: girl is index 0 and boy index 1, matching
                // initData's mapping.
                List<String> data = new ArrayList<>();
                data.add(getResources().getString(R.string.girl));
                data.add(getResources().getString(R.string.boy));

                OptionsPickerView pvNoLinkOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        //返回的分别是三个级别的选中位置
                        String checkedName = data.get(options1);
                        tvSex.setText(checkedName);
                        // The index, not the label, is stored, so the saved value does not depend
                        // on the current language.
                        SharedpreferencesUtils.setSex(options1);
                    }

                }).build();
                pvNoLinkOptions.setTitleText(getString(R.string.sex));
                pvNoLinkOptions.setSelectOptions(SharedpreferencesUtils.getSex());
                pvNoLinkOptions.setPicker(data, null, null);
                pvNoLinkOptions.show();
            }
        });
        rlWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Metric weights run 35 to 119 kg with index = kg - 35, so 70 kg preselects index
                // 35. The English branch builds its range from the lb values of 35 and 120
                // returned by EnUnitConvert and offsets its index by the first of them.
                if (!SharedpreferencesUtils.isEnUnit()) {
                    List<Integer> data = new ArrayList<>();
                    for (int i = 35; i < 120; i++) {
                        data.add(i);
                    }
                    OptionsPickerView pvNoLinkOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {
                            int checkedValue = data.get(options1);
                            tvWeight.setText(checkedValue + "kg");
                            SharedpreferencesUtils.setWeight(checkedValue);
                        }

                    }).build();
                    pvNoLinkOptions.setTitleText(getString(R.string.weight));
                    pvNoLinkOptions.setSelectOptions(SharedpreferencesUtils.getWeight() - 35);
                    pvNoLinkOptions.setPicker(data, null, null);
                    pvNoLinkOptions.show();
                } else {
                    List<Integer> data = new ArrayList<>();
                    for (int i = EnUnitConvert.getLB(35); i < EnUnitConvert.getLB(120); i++) {
                        data.add(i);
                    }
                    OptionsPickerView pvNoLinkOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {
                            int checkedValue = data.get(options1);
                            tvWeight.setText(checkedValue + "lb");
                            SharedpreferencesUtils.setEnWeight(checkedValue);
                        }

                    }).build();
                    pvNoLinkOptions.setTitleText(getString(R.string.weight));
                    pvNoLinkOptions.setSelectOptions(SharedpreferencesUtils.getEnWeight() - EnUnitConvert.getLB(35));
                    pvNoLinkOptions.setPicker(data, null, null);
                    pvNoLinkOptions.show();
                }

            }
        });
        rlHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // English height uses two independent wheels: feet 2' to 7' and inches 0" to 11".
                if (SharedpreferencesUtils.isEnUnit()) {
                    List<String> feetList = new ArrayList<>();
                    feetList.add("2'");
                    feetList.add("3'");
                    feetList.add("4'");
                    feetList.add("5'");
                    feetList.add("6'");
                    feetList.add("7'");

                    List<String> inchList = new ArrayList<>();
                    inchList.add("0\"");
                    inchList.add("1\"");
                    inchList.add("2\"");
                    inchList.add("3\"");
                    inchList.add("4\"");
                    inchList.add("5\"");
                    inchList.add("6\"");
                    inchList.add("7\"");
                    inchList.add("8\"");
                    inchList.add("9\"");
                    inchList.add("10\"");
                    inchList.add("11\"");

                    OptionsPickerView pvNoLinkOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {
                            // Subtracting 48 ('0') turns the first character of "5'" into its digit.
                            // The inch list starts at 0", so the inches are the option's index.
                            int i = feetList.get(options1).charAt(0) - 48;
                            int j = options2;
                            int checkedValue = i * 12 + j;
                            tvHeight.setText(EnUnitConvert.showEnHeight(checkedValue));
                            SharedpreferencesUtils.setEnHeight(checkedValue);
                        }

                    }).build();
                    pvNoLinkOptions.setTitleText(getString(R.string.height));
                    int enHeight = SharedpreferencesUtils.getEnHeight();
                    // Splits total inches into feet and the rest; 70 inches gives 5 feet and 10
                    // inches.
                    int feetNum = (enHeight / 12);
                    int inchNum = enHeight - feetNum * 12;
                    // The feet wheel starts at 2', so 5 feet is index 3; the inch index equals the
                    // inch count. Selecting index 3 and index 10 again gives 5 * 12 + 10 = 70.
                    pvNoLinkOptions.setSelectOptions(feetNum - 2, inchNum);
                    // setNPicker sets wheels that don't depend on each other, so every inch value
                    // is offered for every feet value.
                    pvNoLinkOptions.setNPicker(feetList, inchList, null);
                    pvNoLinkOptions.show();
                } else {
                    // Metric heights run 50 to 199 cm with index = cm - 50, so 170 cm preselects
                    // index 120.
                    List<Integer> data = new ArrayList<>();
                    for (int i = 50; i < 200; i++) {
                        data.add(i);
                    }
                    OptionsPickerView pvNoLinkOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {
                            int checkedValue = data.get(options1);
                            tvHeight.setText(checkedValue + "cm");
                            SharedpreferencesUtils.setHeight(checkedValue);
                        }

                    }).build();
                    pvNoLinkOptions.setTitleText(getString(R.string.height));
                    pvNoLinkOptions.setSelectOptions(SharedpreferencesUtils.getHeight() - 50);
                    pvNoLinkOptions.setPicker(data, null, null);
                    pvNoLinkOptions.show();
                }

            }
        });
        rlPair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list timer starts before the dialog exists, but its first tick comes a
                // second later, by which time showDeviceDialog has created the adapter that
                // updateHRVPackage notifies.
                updateDeviceList();
                showDeviceDialog();
            }
        });
    }

    /**
     * Disposes any earlier list timer first, so repeated taps on the pair row never leave two
     * timers running; each tick then rebuilds the shown list.
     */
    private void updateDeviceList() {
        if (deviceUpdateDisposable != null) {
            deviceUpdateDisposable.dispose();
            deviceUpdateDisposable = null;
        }

        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        deviceUpdateDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        updateHRVPackage();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void updateHRVPackage() {
        // Filters the scanner's current packages by the search text and replaces mList's contents
        // in place, then tells the adapter to redraw.
        List<HRVPackage> packagesList = filter(searchName, LocalDataScanner.getInstance().getPackagesList());

        for (HRVPackage p :
                packagesList) {
            Log.d("adadadad", p.toString());
        }
        // The adapter was built over mList itself, so the list is cleared and refilled rather than
        // replaced, which keeps the adapter showing the same object.
        mList.clear();
        mList.addAll(packagesList);
        adapter.notifyDataSetChanged();
    }

    /**
     * A null or empty search returns the input list as it is. Otherwise the search text is
     * upper-cased and matched with contains against the device names as they are, so "ab" keeps
     * only names containing "AB".
     */
    private List<HRVPackage> filter(String searchText, List<HRVPackage> beanList) {
        if (searchText == null || TextUtils.isEmpty(searchText)) {
            return beanList;
        }
        List<HRVPackage> resultList = new ArrayList<>();
        for (HRVPackage item : beanList) {
            if (item.getDevice().getDeviceName().contains(searchText.toUpperCase())) {
                resultList.add(item);
            }
        }

        return resultList;
    }

    /**
     * Non-null while the pairing list timer runs; it is disposed when the pair row is tapped
     * again, when the dialog is dismissed and in onDestroy.
     */
    private Disposable deviceUpdateDisposable;

    /**
     * Backing list of the device adapter; item clicks read it by position, so a position refers to
     * the list as last filtered.
     */
    private List<HRVPackage> mList = new ArrayList<>();
    private ScanDeviceListAdapter adapter;
    /**
     * Current search text; null after the search view is closed, which turns filtering off.
     */
    private String searchName;

    /**
     * Each call creates a new adapter over mList. Picking a device dismisses the dialog, which
     * stops the list timer in onDismiss, then stores the device's MAC and name and restarts the
     * device timer.
     */
    public void showDeviceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        AutoSizeCompat.autoConvertDensity(getResources(), 360, true);
        dialog.show();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ble, null);
        SearchView svSearch = view.findViewById(R.id.svSearch);
        // A tap anywhere on the search view expands it, not only a tap on its icon.
        svSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                svSearch.onActionViewExpanded();
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.rvList);
        adapter = new ScanDeviceListAdapter(R.layout.viewholder_item_scan_device, mList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                dialog.dismiss();
                // The running device timer holds the old MAC, so it is stopped here and started
                // again below once the new MAC is saved.
                stopListenDevice();
                HRVPackage hrvPackage = mList.get(position);
                SharedpreferencesUtils.setMac(hrvPackage.getDevice().getMac());
                SharedpreferencesUtils.setDeviceName(hrvPackage.getDevice().getDeviceName());
                tvName.setText(hrvPackage.getDevice().getDeviceName());
                // Labels are filled from the picked package at once instead of waiting for the
                // restarted timer's first tick.
                tvBattery.setText(getString(R.string.battery_param, hrvPackage.getBattery()) + "%");
                tvPairName.setText(getString(R.string.pair_name_param, hrvPackage.getDevice().getDeviceName()));

                startListenDevice();

            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit and each text change both re-filter at once instead of waiting for the
                // next tick; returning false leaves SearchView's default handling in place.
                searchName = query;
                updateHRVPackage();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchName = newText;
                updateHRVPackage();
                return false;
            }
        });

        svSearch.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search clears the filter and shows every package again.
                searchName = null;
                updateHRVPackage();
                return false;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                // Disposes the list timer so no tick touches the adapter after the dialog is gone;
                // the field is set back to null for the next open.
                if (deviceUpdateDisposable != null) {
                    deviceUpdateDisposable.dispose();
                    deviceUpdateDisposable = null;
                }
            }
        });

        dialog.getWindow().setContentView(view);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        // The pairing dialog has a fixed size of 320 x 480 dp, converted to pixels for the window
        // attributes.
        int width = UnitConversionUtils.dip2px(getContext(), 320);
        int height = UnitConversionUtils.dip2px(getContext(), 480);
        lp.width = width;
        lp.height = height;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * The device timer is not handled here because onStop, which runs before onDestroy, already
     * stops it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the pairing list poll if its dialog was still open.
        if (deviceUpdateDisposable != null) {
            deviceUpdateDisposable.dispose();
        }
        unbinder.unbind();
    }
}
