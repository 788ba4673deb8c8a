/*
 * Runs once when the host app starts, and only for one fixed package name. It registers the
 * upload, crop and recorder modules plus the recorder view component with the uni engine, sets up
 * the HTTP client and video SDK, then copies bundled assets on a background thread. When that copy
 * finishes, the main thread fills the static effectDirs table of filter folder paths, which
 * ASVSnapModule hands to the crop screen as its default filter list; until then effectDirs stays
 * null.
 */
package com.velrotor.asvsnap;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.aliyun.common.httpfinal.QupaiHttpFinal;
import com.aliyun.common.utils.StorageUtils;
import com.aliyun.svideo.base.http.EffectService;
import com.aliyun.sys.AlivcSdkCore;
import com.taobao.weex.common.WXException;
import com.velrotor.asvsnap.common.SnapCommon;
import com.velrotor.asvsnap.recorder.AliSVideoRecorderComponent;
import com.velrotor.asvsnap.recorder.AliSVideoRecorderModule;
import com.velrotor.asvsnap.upload.VODSVideoUploadModule;
import com.velrotor.asvsnap.upload.VODUploadModule;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.weex.AppHookProxy;

import java.io.File;
import java.lang.ref.WeakReference;

// 小程序App代理类，用于初始化 uni自定义
public class ASVSnapAppProxy implements AppHookProxy {

    @Override
    public void onCreate(Application application) {

        // Any other package name skips all registration and SDK setup, so none of the modules
        // below exist in that app.
        if (!"com.zalrorex.ysyidao".equals(application.getPackageName())) {
            return;
        }

        try {

            //注册模块
            UniSDKEngine.registerUniModule("VOD-Upload", VODUploadModule.class);
            //注册模块
            UniSDKEngine.registerUniModule("VOD-SVideoUpload", VODSVideoUploadModule.class);
            //注册模块
            UniSDKEngine.registerUniModule("ASV-SnapCrop", ASVSnapModule.class);
            //注册模块
            UniSDKEngine.registerUniModule("ASV-Recorder", AliSVideoRecorderModule.class);
            UniSDKEngine.registerUniComponent("asv_recorder_view",
                    AliSVideoRecorderComponent.class);
        } catch (WXException e) {
            // A registration failure is only printed; the HTTP and SDK setup below still runs.
            e.printStackTrace();
        }


        QupaiHttpFinal.getInstance().initOkHttpFinal();

        AlivcSdkCore.register(application);
        AlivcSdkCore.setLogLevel(AlivcSdkCore.AlivcLogLevel.AlivcLogWarn);


        EffectService.setAppInfo(application.getResources().getString(R.string.app_name), application.getPackageName(), "1.0", 1L);

        // Called last, after the SDK is registered; it returns at once while the copy runs on the
        // shared AsyncTask thread pool.
        copyAssets(application);
    }


    private static void copyAssets(Context context) {
        CopyAssetsTask copyAssetsTask = new CopyAssetsTask(context);
        copyAssetsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class CopyAssetsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Held weakly so a queued task does not keep the context alive; if it has been collected,
         * both the copy and the path setup are skipped and effectDirs is never filled.
         */
        WeakReference<Context> weakReference;

        public CopyAssetsTask(Context context) {
            weakReference = new WeakReference<Context>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (weakReference != null) {
                Context context = weakReference.get();
                if (context != null) {
                    SnapCommon.copyAll(context);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (weakReference != null) {
                Context context = weakReference.get();
                if (context != null) {
                    // Runs on the main thread only after copyAll has returned, so the filter
                    // folder listed below is read after the copy.
                    initAssetPath(context);
                }
            }
        }
    }

    public static String[] effectDirs;

    private static void initAssetPath(Context context) {

        File cacheDir = StorageUtils.getCacheDirectory(context);

        String rootPath = cacheDir.getAbsolutePath() + File.separator + "AliyunDemo" + File.separator;

        File rootDir = new File(rootPath);

        File effectDir = new File(rootDir, "filter");
        String[] effects = effectDir.list();
        // If the folder is missing or empty, effectDirs keeps its earlier value, which is null on
        // first start.
        if (effects == null || effects.length == 0) {
            return;
        }
        // Slot 0 stands for no filter; the 28 names below fill slots 1 to 28 (name index 0 lands
        // in slot 1, index 27 in slot 28), so all 29 slots are used.
        effectDirs = new String[29];
        effectDirs[0] = null;


        String[] filterDirs = new String[]{"柔柔", "优雅", "红润", "阳光", "海蓝", "炽黄", "浓烈", "闪耀", "朝阳", "经典", "粉桃", "雪梨", "鲜果", "麦茶", "灰白", "波普", "光圈", "海盐", "黑白", "胶片", "焦黄", "蓝调", "迷糊", "思念", "素描", "鱼眼", "马赛克", "模糊"};

        for (int i = 0; i < filterDirs.length; i++) {
            effectDirs[i + 1] = effectDir.getPath() + "/" + filterDirs[i];
        }
    }
}
