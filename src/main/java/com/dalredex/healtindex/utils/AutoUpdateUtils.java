package com.dalredex.healtindex.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.dalredex.healtindex.R;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Version check against the update service, for the app id given at start.
 * The service answers GET {update_server_url}latest?appId=ID with the latest release as JSON:
 * {"versionCode": 2, "versionName": "1.1", "url": "..."}.
 */
public class AutoUpdateUtils {

    private static String appId;

    public static void init(String appId) {
        AutoUpdateUtils.appId = appId;
    }

    /**
     * Asks the update service for this app's latest release off the main thread and answers on
     * it: onResult(true, url) when the service holds a newer version than the installed one,
     * onResult(false, url) otherwise; a failed request shows a toast with the error.
     */
    public static void checkLatestVersion(final Activity activity, final OnLatestVersionListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        final int installed;
        try {
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        HttpUrl url = HttpUrl.get(activity.getString(R.string.update_server_url)).newBuilder()
                .addPathSegment("latest")
                .addQueryParameter("appId", appId)
                .build();
        OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build())
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            if (!response.isSuccessful()) {
                                throw new IOException("HTTP " + response.code());
                            }
                            JSONObject release = new JSONObject(response.body().string());
                            final boolean newer = release.getInt("versionCode") > installed;
                            final String link = release.getString("url");
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onResult(newer, link);
                                }
                            });
                        } catch (IOException | JSONException e) {
                            fail(e);
                        } finally {
                            response.close();
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        fail(e);
                    }

                    private void fail(final Exception e) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.makeText(activity.getString(R.string.version_check_failed, e.getMessage()));
                            }
                        });
                    }
                });
    }

    public interface OnLatestVersionListener {
        void onResult(boolean hasNewerVersion, String url);
    }
}
