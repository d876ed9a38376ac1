/*
 * Runs the first-launch guide: a swipeable pager of locale-specific guide images ending in a
 * shared background page, with a circle indicator that follows the current page. For the Taiwan
 * and China locales, initData asks for privacy consent and then permission consent in custom
 * dialogs and stores the answers in shared preferences; other locales are marked as having agreed
 * to both. About 300 ms after the last page is selected, the user is offered the home screen.
 * Accepting starts MainActivity, clears the first-launch flag and finishes; refusing sends the
 * pager back to page 0. Pressing back twice within 2 seconds ends the process.
 */
package com.dalredex.healtindex.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.dalredex.healtindex.MainActivity;
import com.dalredex.healtindex.R;
import com.dalredex.healtindex.base.BaseActivity;
import com.dalredex.healtindex.base.MyApplication;
import com.dalredex.healtindex.ui.IndicatorCircleView;
import com.dalredex.healtindex.utils.DialogUtils;
import com.dalredex.healtindex.utils.SharedpreferencesUtils;
import com.dalredex.healtindex.utils.ToastUtils;
import com.dalredex.healtindex.utils.UnitConversionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

public class FunctionGuideActivity extends BaseActivity implements CustomAdapt {

   /**
    * Mutable static fields holding the pages opened by the two links in the privacy dialog.
    */
   static public String PRIVACY_WEB="https://docs.example/privacy-policy";
    static public String USER_PROTOCOL="https://docs.example/user-agreement";
    /**
     * Filled by FunctionGuideActivity_ViewBinding from the layout ids.
     */
    @BindView(R.id.vp2)
    ViewPager2 vp2;
    @BindView(R.id.iView)
    IndicatorCircleView iView;

    /**
     * Left empty because the page listener is registered in initData.
     */
    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
         //用户是否同意隐私政策，权限申请
        boolean agreePrivacy=SharedpreferencesUtils.isAgreePrivacy();
        boolean agreePermission=SharedpreferencesUtils.isAgreePermission();
        // These are reference comparisons, so only the Locale.TAIWAN and Locale.CHINA constant
        // objects themselves match, not equal locales built elsewhere.
        if (MyApplication.getLocale()==Locale.TAIWAN || MyApplication.getLocale()==Locale.CHINA){
            // Privacy comes first. The permission dialog opens here only once privacy is already
            // agreed; otherwise the privacy dialog's buttons lead into it.
            if (!agreePrivacy){
                showPrivacyDialog();
            }else if (!agreePermission){
                showPermissionDialog();
            }
        }else {
            // Records both consents for the other locales, so later launches skip the dialogs too.
            SharedpreferencesUtils.setIsAgreePermission(true);
            SharedpreferencesUtils.setIsAgreePrivacy(true);
        }

        //首页引导图初始化
        List<Integer> picList=new ArrayList<>();
        if (MyApplication.getLocale()== Locale.TAIWAN){
            picList.add(R.mipmap.guide_tw_1);
            picList.add(R.mipmap.guide_tw_2);
            picList.add(R.mipmap.guide_tw_3);
            picList.add(R.mipmap.guide_tw_4);
        }else {
            if (MyApplication.getLocale()==Locale.CHINA){
                picList.add(R.mipmap.guide_cn_1);
                picList.add(R.mipmap.guide_cn_2);
                picList.add(R.mipmap.guide_cn_3);
                picList.add(R.mipmap.guide_cn_4);
            }else if (MyApplication.getLocale()==Locale.JAPAN){
                picList.add(R.mipmap.guide_jp_1);
                picList.add(R.mipmap.guide_jp_2);
                picList.add(R.mipmap.guide_jp_3);
                picList.add(R.mipmap.guide_jp_4);
            }else {
                picList.add(R.mipmap.guide_en_1);
                picList.add(R.mipmap.guide_en_2);
                picList.add(R.mipmap.guide_en_3);
                picList.add(R.mipmap.guide_en_4);
            }
        }
        // Appended for every locale, so the list always has five entries and the last index is 4.
        // That final page is the one that triggers the go-home prompt.
        picList.add(R.mipmap.guide_bg);
        //数据适配器
        BannerAdapter adapter=new BannerAdapter(picList,this);
        vp2.setAdapter(adapter);
        //页面切换监听
        vp2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                iView.setSelected(position);
                // The Handler is created on the thread that delivers page callbacks and runs the
                // check 300 ms later. It uses the captured position, so each arrival on the last
                // page posts its own prompt.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int lastIndex=picList.size()-1;
                        if (position==lastIndex){
                            DialogUtils.show(FunctionGuideActivity.this, getString(R.string.is_agree_go_home)
                                    , getResources().getString(R.string.allow), getString(R.string.reject), new DialogUtils.OnClickListener() {
                                        @Override
                                        public void onYes() {
                                            startActivity(new Intent(FunctionGuideActivity.this
                                                    ,MainActivity.class));
                                            //关闭引导活动
                                            SharedpreferencesUtils.setIsFirstLaunch(false);
                                            finish();
                                        }

                                        @Override
                                        public void onNo() {
                                            // Goes back to the first page and resets the indicator
                                            // directly as well as through onPageSelected.
                                            vp2.setCurrentItem(0);
                                            iView.setSelected(0);
                                        }

                                        @Override
                                        public void onDismiss() {

                                        }
                                    });
                        }
                    }
                },300);
            }
        });
    }

    //权限dialog
    private void showPermissionDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Back presses and outside touches cannot close this dialog; only its two text buttons
        // dismiss it.
        alertDialog.setCancelable(false);
        final AlertDialog dia = alertDialog.create();
        /*动态适配屏幕*/
        AutoSizeCompat.autoConvertDensity(getResources(), 360, true);
        // The window content is replaced only after show(), because showing the AlertDialog
        // installs its own layout first.
        dia.show();
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_permission, null);
        TextView tvTitle = layout.findViewById(R.id.tvTitle);
        TextView tvMessage = layout.findViewById(R.id.tvMessage);
        TextView tvLeave=layout.findViewById(R.id.tvLeave);
        RadioButton rbAlways = layout.findViewById(R.id.rbAlways);
        // The "always" option starts selected.
        rbAlways.setChecked(true);

        String detailsPermission=getResources().getString(R.string.details_pemission);
        SpannableString detailsP=new SpannableString(detailsPermission);
        ForegroundColorSpan detailsS= new ForegroundColorSpan(Color.RED);
        // Colors the text from the first occurrence of one character through the first occurrence
        // of another. The resource must contain both, with the second not before the first, or
        // setSpan rejects the range.
        detailsP.setSpan(detailsS,detailsPermission.indexOf("位"),detailsPermission.indexOf("息")+1,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvTitle.setText(detailsP);

        String locationPermission=getResources().getString(R.string.location_pemission);
        SpannableString locationP=new SpannableString(locationPermission);
        ForegroundColorSpan locationS1= new ForegroundColorSpan(Color.RED);
        // Uses fixed character offsets, so the resource must be at least 22 characters long. Two
        // separate span objects are needed because one span instance occupies a single range.
        locationP.setSpan(locationS1,0,4,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan locationS2= new ForegroundColorSpan(Color.RED);
        locationP.setSpan(locationS2,18,22,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvMessage.setText(locationP);


        TextView tvGo = layout.findViewById(R.id.tvGo);
        tvGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this button records consent. Leaving just closes the dialog, so initData
                // shows it again on the next launch.
                SharedpreferencesUtils.setIsAgreePermission(true);
                dia.dismiss();
            }
        });
        tvLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dia.dismiss();
            }
        });
        dia.getWindow().setContentView(layout);
        // Clearing these flags lets the dialog window take focus and interact with the input
        // method.
        dia.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //设置软键盘
        dia.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        WindowManager.LayoutParams lp = dia.getWindow().getAttributes();
        // A fixed 320 × 340 dp size, converted to pixels for the current screen.
        lp.width = UnitConversionUtils.dip2px(this, 320);
        lp.height = UnitConversionUtils.dip2px(this, 340);
        dia.getWindow().setAttributes(lp);
        // A transparent window background lets the layout's own shape and corners show.
        dia.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    //隐私政策
    private void showPrivacyDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        final AlertDialog dia = alertDialog.create();
        /*动态适配屏幕*/
        AutoSizeCompat.autoConvertDensity(getResources(), 360, true);
        dia.show();
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_privacy, null);
        RelativeLayout rlDisAgree = layout.findViewById(R.id.rlDisAgree);
        RelativeLayout rlAgree = layout.findViewById(R.id.rlAgree);
        TextView tvPrivacy = layout.findViewById(R.id.tvPrivacy);
        TextView tvUser = layout.findViewById(R.id.tvUser);

        //判断用户是否同意权限政策
        boolean permissionAgreed=SharedpreferencesUtils.isAgreePermission();
        rlDisAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disagreeing still moves on to the permission step, but privacy is not stored, so
                // this dialog returns on the next launch.
                dia.dismiss();
                if (!permissionAgreed){
                    showPermissionDialog();
                }
            }
        });

        rlAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dia.dismiss();
                //同意隐私政策
                SharedpreferencesUtils.setIsAgreePrivacy(true);
                if (!permissionAgreed){
                    showPermissionDialog();
                }
            }
        });

        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(PRIVACY_WEB);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                // Hands the address to whatever app handles ACTION_VIEW; the dialog stays open
                // underneath.
                startActivity(it);
            }
        });

        tvUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(USER_PROTOCOL);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });

        dia.getWindow().setContentView(layout);
        dia.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //设置软键盘
        dia.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        WindowManager.LayoutParams lp = dia.getWindow().getAttributes();
        lp.width = UnitConversionUtils.dip2px(this, 320);
        // Taller than the permission dialog (400 dp) to fit the policy text and both links.
        lp.height = UnitConversionUtils.dip2px(this, 400);
        dia.getWindow().setAttributes(lp);
        dia.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public boolean isBaseOnWidth() {
        // false makes AutoSize scale this screen by height rather than by width.
        return false;
    }

    @Override
    public float getSizeInDp() {
        // Returning 0 leaves the design size to AutoSize's global setting.
        return 0;
    }

    /**
     * Supplies one full-screen image page per resource id in the shared list; position maps
     * straight to the list index.
     */
    public static class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.ViewHolder> {
        private List<Integer> picList;
        private Context context;

        public BannerAdapter(List<Integer> picList, Context context) {
            this.picList = picList;
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view to the parent itself.
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.guide1, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.setData(picList.get(position));
        }

        @Override
        public int getItemCount() {
            return picList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivPic;

            public ViewHolder(View view) {
                super(view);
                ivPic = view.findViewById(R.id.ivPic);
            }

            private void setData(Integer resId) {
                ivPic.setImageResource(resId);
                //可使图片全屏显示
                ivPic.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
    }

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Ignoring repeats stops a held back key from counting as the second press.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            exitOnSecondPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 双击退出
     */
    private void exitOnSecondPress() {
                // For example, a press at 10000 ms stores that time. A press at 11500 ms is 1500
                // apart and exits; a press at 12500 ms is 2500 apart, so it shows the toast again
                // and resets the time.
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    ToastUtils.makeText(getResources().getString(R.string.logout));
                    mExitTime = System.currentTimeMillis();

                } else {
                    // Ends the whole process, not just this activity, so no preference is written
                    // on this path.
                    System.exit(0);
                }
            }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_function_guide);
        initStatusBar();
        init();
    }

    private void initStatusBar(){
        Window window = getWindow();
        // Below API 23 the status bar is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //设置状态栏黑色文字->沉浸式体验
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // This flag is needed for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The translucent flag is cleared again, since while it is set the status bar color
            // below is ignored.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
