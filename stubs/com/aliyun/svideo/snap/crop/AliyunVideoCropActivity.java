/*
 * Stand-in for the Aliyun short-video SDK (not served by any registry): the recorder is a device and
 * encoder and the crop screen is the SDK's own, so these keep what they are told and return what
 * the project's code reads.
 */
package com.aliyun.svideo.snap.crop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.svideo.base.Constants;
import com.aliyun.svideosdk.common.struct.common.AliyunSnapVideoParam;

/** The crop screen: it answers at once with a crop of the whole video, from its start. */
public class AliyunVideoCropActivity extends Activity {
    public static final String VIDEO_PARAM = "video_param";

    public static void startCropForResult(Activity activity, int requestCode, AliyunSnapVideoParam param) {
        Intent intent = new Intent(activity, AliyunVideoCropActivity.class);
        intent.putExtra(VIDEO_PARAM, param);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        // Only a file name is made and nothing is written there, whereas the SDK's crop screen
        // lets the user crop and writes the cropped video.
        result.putExtra("crop_path", Constants.SDCardConstants.getDir(this) + "crop_" + System.currentTimeMillis() + ".mp4");
        result.putExtra("duration", (long) getIntent().getIntExtra("video_duration", 0));
        result.putExtra("start_time", 0L);
        setResult(RESULT_OK, result);
        finish();
    }
}
