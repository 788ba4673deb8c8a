/*
 * Opens an ID-card capture screen from JavaScript and returns the photo's file path. openCardFront
 * and openCardBack store the caller's callback, pick a per-side output file and start
 * CameraActivity for a result. onActivityResult later resolves a path and invokes the stored
 * callback. Gallery pick request codes are handled too, resolving the path from the returned
 * content URI.
 */
package com.zalrorex.cameralibrary;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

public class OcrCameraModule extends UniModule {

    private static final String TAG = "OcrCameraModule";

    /**
     * 身份证正面拍照
     */
    public static final String ID_CARD_SIDE_FRONT = "front";
    /**
     * 身份证反面拍照
     */
    public static final String ID_CARD_SIDE_BACK = "back";
    /**
     * 识别身份证正面
     */
    private static final int REQUEST_CODE_PICK_IMAGE_FRONT = 201;
    /**
     * 识别身份证背面
     */
    private static final int REQUEST_CODE_PICK_IMAGE_BACK = 202;
    /**
     * 拍照
     */
    private static final int REQUEST_CODE_CAMERA = 102;

    private String currentCardSide = ID_CARD_SIDE_FRONT;

    /**
     * Only one pending callback is kept; a second open call before the first result replaces it.
     */
    private JSCallback jsCallback;

    @UniJSMethod
    public void openCardBack(JSCallback callback) {
        currentCardSide = ID_CARD_SIDE_BACK;
        jsCallback = callback;
        // When the context is not an Activity no screen opens, yet the callback is still stored
        // and will be answered by whatever result this module next receives.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mWXSDKInstance.getContext();
            Intent intent = new Intent(activity, CameraActivity.class);
            // The same path is recomputed for this side in onActivityResult, so FileUtil must
            // return the same file for both calls.
            intent.putExtra("outputFilePath",
                    FileUtil.getSaveFileBack(activity).getAbsolutePath());
            intent.putExtra("contentType", "IDCardBack");
            activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
        }
    }

    @UniJSMethod
    public void openCardFront(JSCallback callback) {
        jsCallback = callback;
        currentCardSide = ID_CARD_SIDE_FRONT;
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mWXSDKInstance.getContext();
            Intent intent = new Intent(activity, CameraActivity.class);
            intent.putExtra("outputFilePath",
                    FileUtil.getSaveFileFront(activity).getAbsolutePath());
            intent.putExtra("contentType", "IDCardFront");
            activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Stays null for cancelled results and for request codes not matched below, so those still
        // reach JavaScript as {"data":{"filePath":null}}.
        String filePath = null;

        if (requestCode == REQUEST_CODE_PICK_IMAGE_FRONT && resultCode == Activity.RESULT_OK) {
            filePath = getRealPathFromURI(intent.getData());
            Log.i(TAG, "onActivityResult: REQUEST_CODE_PICK_IMAGE_FRONT filePath = " + filePath);
        }

        if (requestCode == REQUEST_CODE_PICK_IMAGE_BACK && resultCode == Activity.RESULT_OK) {
            filePath = getRealPathFromURI(intent.getData());
            Log.i(TAG, "onActivityResult: REQUEST_CODE_PICK_IMAGE_BACK filePath = " + filePath);
        }

        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                // The side comes from the contentType extra in the returned intent, not from
                // currentCardSide; an empty or unknown value leaves the path null.
                String contentType = intent.getStringExtra("contentType");
                if (!TextUtils.isEmpty(contentType)) {
                    if ("IDCardFront".equals(contentType)) {
                        filePath = FileUtil.getSaveFileFront(mWXSDKInstance.getContext()).getAbsolutePath();
                        Log.i(TAG, "onActivityResult: contentType = " + contentType + " filePath = " + filePath);
                    } else if ("IDCardBack".equals(contentType)) {
                        filePath = FileUtil.getSaveFileBack(mWXSDKInstance.getContext()).getAbsolutePath();
                        Log.i(TAG, "onActivityResult: contentType = " + contentType + " filePath = " + filePath);
                    }
                }
            }
        }

        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        data.put("filePath", filePath);
        jsonObject.put("data", data);
        // The callback is answered for every result delivered to this module, whatever the request
        // code, and is not cleared afterwards.
        if (jsCallback != null) {
            jsCallback.invoke(jsonObject);
        }
    }

    private String getRealPathFromURI(Uri uri) {
        String result;
        Cursor cursor = mWXSDKInstance.getContext().getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            // With no cursor, the URI's own path is used as-is. Otherwise the first row's DATA
            // column supplies the file path and the cursor is closed.
            result = uri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.getString(idx);
            cursor.close();
        }
        return result;
    }

}
