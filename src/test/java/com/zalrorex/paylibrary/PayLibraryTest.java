/*
 * Exercises the payment module, the ID-card camera screen and two small helpers on Robolectric.
 * module() builds PayModule on a freshly set-up activity, and into() turns each JS callback answer
 * into a list entry plus a latch count, so a test can wait for an answer before reading it.
 * capture() grants the camera and storage permissions, starts MaskSurFaceActivity through its
 * static entry points, rebuilds it from the started intent and fires the preview's surface
 * callbacks by hand. Every script the screen evaluates lands in scripts, where tests parse the
 * __callback arguments.
 */
package com.zalrorex.paylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalrorex.paylibrary.binding.wxbinding.PreferenceUtils;
import com.zalrorex.paylibrary.phono.CommonUtils;
import com.zalrorex.paylibrary.phono.MaskSurFaceActivity;
import com.zalrorex.paylibrary.phono.MaskSurfaceView;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PayLibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> scripts = new ArrayList<>();
    /**
     * Each script passed to the page is appended to scripts; JUnit makes a new test instance per
     * test, so the list starts empty in every test.
     */
    private final IWebview page = scripts::add;

    private PayModule module() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return UniSDKEngine.createModule(PayModule.class, new UniSDKInstance(activity));
    }

    /**
     * Both invoke paths record the answer and count the latch down once per call.
     */
    private static UniJSCallback into(List<Object> answers, CountDownLatch done) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                answers.add(data);
                done.countDown();
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    @Test
    public void aliPayAnswersTheUnpaidResultFromItsOwnThread() throws Exception {
        List<Object> answers = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // The order string is URL-encoded, and the answer is awaited on the latch for up to five
        // seconds before it is read.
        module().appPay("ali", "app_id%3D1%26biz%3Dorder", into(answers, done));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        JSONObject result = JSON.parseObject((String) answers.get(0));
        // 9000 is Alipay's success status; the stub PayTask answers otherwise, and its memo comes
        // through unchanged.
        assertFalse("9000".equals(result.getString("resultStatus")));
        assertEquals("支付未完成", result.getString("memo"));
    }

    @Test
    public void wxPayFillsTheRequestButSendsNothingWithoutWeChatAndOtherTypesDoNothing() {
        List<Object> answers = new ArrayList<>();
        PayModule module = module();
        // A full WeChat pay request, then an unknown pay type: neither answers its callback or
        // starts an activity, and the support API reads 0 with no WeChat installed.
        module.appPay("wx", "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}", into(answers, new CountDownLatch(1)));
        module.appPay("card", "{}", into(answers, new CountDownLatch(1)));
        assertEquals(0, module.getWxApi().getWXAppSupportAPI());
        assertTrue(answers.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void initAndInstalledApps() {
        List<Object> answers = new ArrayList<>();
        PayModule module = module();
        // init answers its second callback with an empty string; the first callback is not
        // checked.
        module.init(into(new ArrayList<>(), new CountDownLatch(1)), into(answers, new CountDownLatch(1)));
        assertEquals("", answers.get(0));
        assertFalse(module.isWeixinAvilible(app));
        assertFalse(module.isAliPayInstalled(app));
        // Installing a package named com.tencent.mm in the shadow package manager is what turns
        // the WeChat check true.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        assertTrue(module.isWeixinAvilible(app));
    }

    private MaskSurFaceActivity capture(boolean needOcr, String yytype) throws Exception {
        // Without these grants the screen toasts and finishes at once, as the last camera test
        // shows.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // needOcr picks opCarmerd2, whose answer carries recognition, over opCarmerd; both get
        // callback id cb7 and pass yytype through.
        if (needOcr) {
            MaskSurFaceActivity.opCarmerd2(host, 0, page, new JSONArray("[\"cb7\"]"), yytype);
        } else {
            MaskSurFaceActivity.opCarmerd(host, 0, page, new JSONArray("[\"cb7\"]"), yytype);
        }
        // The entry point only starts an intent, so the activity is built from that intent to run
        // it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        MaskSurFaceActivity activity = Robolectric.buildActivity(MaskSurFaceActivity.class, intent).setup().get();
        MaskSurfaceView mask = activity.findViewById(R.id.surface_view);
        SurfaceView preview = (SurfaceView) mask.getChildAt(0);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric's fake surface holder only stores callbacks, so surfaceCreated is called by
        // hand to make the preview look ready.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return activity;
    }

    @Test
    public void theShutterTakesOnePictureAndThePageGetsItsPath() throws Exception {
        MaskSurFaceActivity activity = capture(false, "y");
        assertEquals(1, ((MaskSurfaceView) activity.findViewById(R.id.surface_view)).getMaskType());
        activity.findViewById(R.id.camera_take).performClick();
        // The second press adds no script, so one screen sends one photo.
        activity.findViewById(R.id.camera_take).performClick();
        assertEquals(1, scripts.size());
        // The expected script is __callback with cb7, a photo path ending idcard_ plus digits
        // .jpg, then 1 and true.
        assertTrue(scripts.get(0), scripts.get(0).matches("__callback\\(\"cb7\",\".*idcard_\\d+\\.jpg\",1,true\\)"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withOcrThePageGetsTheRecognitionOfTheSide() throws Exception {
        MaskSurFaceActivity activity = capture(true, "h");
        activity.findViewById(R.id.camera_take).performClick();
        // Idling the main looper runs the recognition answer that the click queued.
        shadowOf(Looper.getMainLooper()).idle();
        // substring(11, length - 1) strips the 11-character __callback( and the final ), and the
        // brackets make the arguments a JSON array whose element 1 is the result JSON.
        JSONObject empty = JSON.parseObject(JSON.parseArray("[" + scripts.get(0).substring(11, scripts.get(0).length() - 1) + "]").getString(1));
        assertEquals("the emulated camera's photo is empty", "fail", empty.getString("status"));

        activity = capture(true, "y");
        activity.findViewById(R.id.camera_take).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue("the page waits behind its progress dialog", progress.isShowing() && !activity.isFinishing());
        // Each idcard_ photo in the app's external files dir is rewritten with six bytes before
        // the looper runs, and the answer then reports success for the back side.
        File[] photos = app.getExternalFilesDir(null).listFiles((dir, name) -> name.startsWith("idcard_"));
        for (File photo : photos) {
            java.nio.file.Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1, because the h capture's answer is still at index 0 of this test's scripts.
        String script = scripts.get(1);
        JSONObject answer = JSON.parseObject(JSON.parseArray("[" + script.substring(11, script.length() - 1) + "]").getString(1));
        assertEquals("success", answer.getString("status"));
        assertEquals("back", answer.getJSONObject("result").getString("idCardSide"));
        assertTrue(!progress.isShowing() && activity.isFinishing());
    }

    @Test
    public void flashNeedsAFlashAndCloseFinishes() throws Exception {
        MaskSurFaceActivity activity = capture(false, "n");
        activity.findViewById(R.id.camera_flash).performClick();
        assertEquals(app.getString(R.string.no_flash), ShadowToast.getTextOfLatestToast());
        // Once the flash feature is reported, the same button turns the flash on, shown by the
        // camera_flash_on icon.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ImageView flash = activity.findViewById(R.id.camera_flash);
        // The label is the second child of the button's parent.
        assertEquals("闪光灯", ((TextView) ((ViewGroup) flash.getParent()).getChildAt(1)).getText().toString());
        flash.performClick();
        assertEquals(R.mipmap.camera_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.camera_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutPermissionsItAsksAndCloses() {
        // Unlike capture(), nothing is granted here, so the screen asks via a toast and finishes.
        Intent intent = new Intent(app, MaskSurFaceActivity.class);
        MaskSurFaceActivity activity = Robolectric.buildActivity(MaskSurFaceActivity.class, intent).setup().get();
        assertEquals("请手动打开该应用需要的相机等权限", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void preferencesKeepValuesWithDefaultsAndFastClicks() {
        // A missing key gives the default passed in.
        assertEquals("fallback", PreferenceUtils.getString(app, "token", "fallback"));
        PreferenceUtils.putString(app, "token", "t1");
        PreferenceUtils.putBoolean(app, "paid", true);
        PreferenceUtils.putInt(app, "count", 3);
        assertEquals("t1", PreferenceUtils.getString(app, "token"));
        assertTrue(PreferenceUtils.getBoolean(app, "paid"));
        assertEquals(3, PreferenceUtils.getInt(app, "count"));
        assertEquals(7, PreferenceUtils.getInt(app, "missing", 7));
        // Two calls inside the same 1000 ms window: the first is not a fast click, the second is.
        assertFalse(CommonUtils.isFastClick(1000));
        assertTrue(CommonUtils.isFastClick(1000));
    }
}
