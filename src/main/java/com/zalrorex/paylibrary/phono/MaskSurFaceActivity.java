/*
 * A camera page for a webview plugin that photographs an ID card under a mask and reports the
 * result to a JavaScript callback. opCarmerd or opCarmerd2 must run first: they store the page
 * webview and callback id in static fields and start the activity. onCreate reads the intent
 * extras, picks a mask type and sizes the surface view. The take button starts a capture whose
 * outcome arrives in onCapture. Without OCR, onCapture sends the file path straight back; with
 * OCR, recIDCard sends the image to Baidu ID card recognition and returns a JSON result from its
 * listener.
 */
package com.zalrorex.paylibrary.phono;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.zalrorex.paylibrary.R;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONArray;

public class MaskSurFaceActivity extends Activity implements View.OnClickListener, OnCaptureCallback {

    private ImageView camera_flash;

    private static MaskSurfaceView surfaceview;

    private static boolean isTakingPhoto;

    private static int typeInt = 1;

    public static final int REQUEST_CODE = 19;

    private static IWebview iWebview;
    private static String IDcallBack;
    private String filepath;
    private static boolean needOcr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_masksurface);
        camera_flash = findViewById(R.id.camera_flash);
        //请求权限
        String[] permission = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
        };

        // If the check returns false, the page shows a toast and finishes at once, without setting
        // up the surface view.
        if (PermissionUtils.checkPermissionFirst(this, 18, permission)) {
            surfaceview = findViewById(R.id.surface_view);

            // The type extra survives only when yytype is non-empty and not "n", "y" or "h". For
            // example, yytype "x" with type 2 keeps 2, while an absent yytype forces 0.
            typeInt = getIntent().getIntExtra("type", 0);
            // opCarmerd never sets this extra, so it leaves needOcr false; only opCarmerd2 turns
            // OCR on. Because the field is static, each launch overwrites it.
            needOcr = getIntent().getBooleanExtra("needOcr", false);
            String yytype = getIntent().getStringExtra("yytype");
            if (!TextUtils.isEmpty(yytype)) {
                switch (yytype) {
                    case "n":
                        typeInt = 0;
                        break;
                    case "y":
                        typeInt = 1;
                        break;
                    case "h":
                        typeInt = 2;
                        break;
                }
            } else {
                typeInt = 0;
            }
            opCarmerd(typeInt);

        } else {
            Toast.makeText(this, "请手动打开该应用需要的相机等权限", Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    /**
     * Stores the webview and the callback id in static fields that onCapture and recIDCard later
     * read. The id is the array's first element, or "" when that element is absent.
     */
    public static void opCarmerd(Context context, int type, IWebview pageWebview, JSONArray jsonArray, String yytype) {
        iWebview = pageWebview;
        IDcallBack = jsonArray.optString(0);
        Intent intent = new Intent(context, MaskSurFaceActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("yytype", yytype);
        context.startActivity(intent);


    }

    /**
     * Same as opCarmerd, but it sets needOcr so that a successful capture goes through ID card
     * recognition before the callback.
     */
    public static void opCarmerd2(Context context, int type, IWebview pageWebview, JSONArray jsonArray, String yytype) {
        iWebview = pageWebview;
        IDcallBack = jsonArray.optString(0);
        Intent intent = new Intent(context, MaskSurFaceActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("needOcr", true);
        intent.putExtra("yytype", yytype);
        context.startActivity(intent);
    }


    /**
     * Needs surfaceview to be found already, as onCreate does just before calling it. It also
     * clears isTakingPhoto so the take button works again.
     */
    public static void opCarmerd(int type) {
        typeInt = type;
        isTakingPhoto = false;
        surfaceview.setMaskSize(1200, 720, typeInt);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.camera_flash) {
            //检查是否有闪光灯
            if (CameraUtils.hasFlash(this)) {
                boolean on = surfaceview.switchFlashLight();
                camera_flash.setImageResource(on ? R.mipmap.camera_flash_on : R.mipmap.camera_flash_off);
            } else {
                Toast.makeText(this, R.string.no_flash, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.camera_take) {
            // The flag blocks repeat taps while a capture is in flight; within this class only
            // opCarmerd(int) clears it.
            if (!isTakingPhoto) {
                CameraHelper.getInstance().takePicture(this);
                isTakingPhoto = true;
            }
        } else if (id == R.id.camera_close) {
            finish();
        }
    }

    @Override
    public void onCapture(boolean success, String filepath) {
        // Kept in the field because the OCR listeners put this field, not the filePath parameter,
        // into their JSON.
        this.filepath = filepath;
        if (success) {
            if (needOcr) {
                // Type 1 is sent as the back side of the card; types 0 and 2 are sent as the
                // front.
                if (typeInt == 1) {
                    recIDCard("back", filepath);
                } else {
                    recIDCard("front", filepath);
                }

            } else {
                JSUtil.execCallback(iWebview, IDcallBack, filepath, JSUtil.OK, false, true);
            }
        } else {
            // A failed capture still calls the page back, with the string "error" in place of a
            // path.
            JSUtil.execCallback(iWebview, IDcallBack, "error", JSUtil.OK, false, true);

        }
        // recIDCard has already copied the webview and callback id. While OCR is pending the page
        // stays behind its progress dialog and finishes with the result.
        iWebview = null;
        // While OCR is pending, the recognition listeners do the finishing, so the progress dialog
        // stays up until the result arrives.
        if (!(success && needOcr)) {
            finish();
        }
    }


    private void recIDCard(String idCardSide, String filePath) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.show();
        // The recognition result arrives asynchronously, after the static webview has been cleared
        final IWebview webview = iWebview;
        final String callBackId = IDcallBack;
        // 身份证识别
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        param.setIdCardSide(idCardSide);
        // 设置方向检测
        param.setDetectDirection(true);
        // 设置图像压缩质量0-100
        param.setImageQuality(20);

        // On either outcome, the listener dismisses the dialog, finishes the page and calls back
        // with JSON holding the path, a status of "success" or "fail", and the result or error
        // object.
        OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                dialog.dismiss();
                finish();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("path", filepath);
                jsonObject.put("status", "success");
                jsonObject.put("result", result);

                JSUtil.execCallback(webview, callBackId, jsonObject.toJSONString(), JSUtil.OK, false, true);


            }

            @Override
            public void onError(OCRError error) {
                dialog.dismiss();
                finish();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("path", filepath);
                jsonObject.put("status", "fail");
                jsonObject.put("result", error);
                JSUtil.execCallback(webview, callBackId, jsonObject.toJSONString(), JSUtil.OK, false, true);

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static view no longer holds this page once it is gone; a newer page keeps its own.
        if (surfaceview != null && surfaceview.getContext() == this) {
            surfaceview = null;
        }
    }

    /**
     * Compresses the bitmap to a full-quality JPEG and returns it as Base64 text with DEFAULT
     * flags, which insert line breaks. A null bitmap or an IOException yields null.
     */
    private String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
