/*
 * Asks an activity for camera, microphone and external storage read and write permissions, and
 * reports the outcome through one listener. requestPermissions requests only those not yet granted
 * and keeps the listener. The host activity must forward its permission results to
 * onRequestPermissionsResult, which tells the kept listener either success or a message for the
 * first denied permission. When nothing is missing or the activity is null, the listener hears
 * success at once. The shared instance carries the listener between the two calls.
 */
package com.velrotor.asvsnap.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限管理util
 */
public class PermissionUtil {

    private static PermissionUtil instance = null;

    /**
     * Set only when a system request is sent, and replaced by each later request.
     */
    private OnPermissionListener mPermissionListener = null;

    /**
     * 权限申请的请求码
     */
    static final private int PERMISSION_REQ_ID = 32;

    /**
     * 单例工具类
     * @return
     */
    public static PermissionUtil getInstance()
    {
        // Checked outside the lock to avoid locking once created, then again inside so two threads
        // cannot both construct it.
        if(instance==null)
        {
            synchronized (PermissionUtil.class)
            {
                if(instance==null)
                {
                    instance = new PermissionUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Public, so separate instances can exist; each keeps its own listener and sees only results
     * forwarded to it.
     */
    public PermissionUtil(){

    }

    /**
     * 用于申请摄像头、麦克风等权限权限
     * @param mPermissionListener
     * @throws Exception
     */
    public void requestPermissions(Activity activity,OnPermissionListener mPermissionListener) throws Exception {
        if(activity!=null)
        {
            //尝试获取相机（可能会出现拒绝）、麦克风（可能会出现拒绝）、存储（可能会出现拒绝）权限
            List<String> permissions = new ArrayList<String>();
            if(ActivityCompat.checkSelfPermission(activity,Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED)
            {
                permissions.add(Manifest.permission.CAMERA);
            }

            if(ActivityCompat.checkSelfPermission(activity,Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED)
            {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }

            if(ActivityCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
            {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if(ActivityCompat.checkSelfPermission(activity,Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
            {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            // For example, with camera granted but microphone and storage not, only those three
            // are requested.
            if(permissions.size()>0)
            {
                // Stored before the request so onRequestPermissionsResult can answer it; when
                // nothing is missing it is not stored and any earlier listener stays.
                this.mPermissionListener = mPermissionListener;
                //此处需要申请权限
                ActivityCompat.requestPermissions(activity,permissions.toArray(new String[0]),PERMISSION_REQ_ID);
            }
            else
            {
                if(mPermissionListener!=null)
                {
                    // Success is reported synchronously with an empty message.
                    mPermissionListener.onCompleted(true,"");
                }
            }

        }
        else
        {
            //如果传递进来的是空，则表示已得到权限
            if(mPermissionListener!=null)
            {
                mPermissionListener.onCompleted(true,"");
            }
        }
    }

    /**
     * 检测后续权限申请结果
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Results with another request code or an empty array are ignored and the listener is not
        // called.
        if (requestCode == PermissionUtil.PERMISSION_REQ_ID && grantResults != null && grantResults.length > 0) {
            boolean isAllGranted = true;
            for (int i=0;i<grantResults.length;i++) {
                //如果是拒绝给权限的话
                int grantResult = grantResults[i];
                // For results [granted, denied, denied], the listener gets false with the message
                // for permissions[1], and the later denial is not reported.
                if(grantResult == PackageManager.PERMISSION_GRANTED)
                {
                    continue;
                }
                else
                {
                    isAllGranted = false;
                    if(this.mPermissionListener!=null)
                    {
                        this.mPermissionListener.onCompleted(false,getPermissionMsg(permissions[i]));
                    }
                    //只回调第一个被拒绝的权限
                    break;
                }
            }

            // The listener is called once per result: either the first denial above or this
            // success.
            if(isAllGranted)
            {
                if(this.mPermissionListener!=null)
                {
                    this.mPermissionListener.onCompleted(true,"");
                }
            }
        }

    }

    /**
     * 返回权限信息
     * @return
     */
    private String getPermissionMsg(String permission)
    {
        // Any permission other than the four listed maps to an empty message.
        String permissionMsg = "";

        if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            permissionMsg = "存储卡写权限被禁止啦！";
        }
        else if(permission.equals(Manifest.permission.CAMERA))
        {
            permissionMsg = "相机权限被禁止啦！";
        }
        else if(permission.equals(Manifest.permission.RECORD_AUDIO))
        {
            permissionMsg = "麦克风权限被禁止啦！";
        }
        else if(permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE))
        {
            permissionMsg = "存储卡读权限被禁止啦！";
        }

        return permissionMsg;
    }

    /**
     * 用于监听权限申请结果
     */
    public interface OnPermissionListener
    {
        /**
         * allGranted true comes with an empty errMsg; false comes with the text from
         * getPermissionMsg.
         */
        void onCompleted(boolean allGranted,String errMsg);
    }
}
