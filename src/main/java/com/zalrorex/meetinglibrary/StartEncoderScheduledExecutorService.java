/*
 * Runs face detection on video frames in the background and reports face rectangles mapped into a
 * view's coordinates. Frames passed to putYUVData wait in a queue of at most five, and the oldest
 * is dropped when it is full. start schedules a task that every 10 ms takes one frame, converts it
 * from NV21 to JPEG and back to a bitmap, shrinks it and hands it to Android's FaceDetector. The
 * view size must be set with setViewHeightAndWidth before the rectangles mean anything. stop
 * cancels the task and shuts the executor down, and a later start then builds a new one.
 */
package com.zalrorex.meetinglibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.FaceDetector;
import android.util.Log;

import com.qualerex.cloudroomvideosdk.model.VideoFrame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 定时从视频Frame队列中取帧进行人脸检测的线程池
 */
public class StartEncoderScheduledExecutorService {

    private static final String TAG = "StartEncoderScheduledEx";
    private ScheduledFuture encodeScheduledFuture = null;
    private ArrayBlockingQueue<VideoFrame> YUVQueue;
    private MyFaceDetectionListener faceDetectionListener;
    private int viewHeight,viewWidth;
    /**
     * reduceScale shrinks the bitmap before detection, and amplifyScale multiplies the midpoint
     * that is found by the reciprocal of reduceScale.
     */
    private float reduceScale = 0.5f;
    private float amplifyScale = 2.0f;
    /**
     * Faces whose eyes are closer together than this many pixels in the shrunken bitmap are
     * ignored.
     */
    private int minEyesDistance = 50;
    /**
     * This first pool has 10 threads; start replaces it with a 2-thread pool only after stop has
     * shut it down.
     */
    private ScheduledExecutorService schedules = Executors.newScheduledThreadPool(10);
    private int queueSize = 5;

    public StartEncoderScheduledExecutorService() {
        // 1创建一个视频Frame队列
        YUVQueue = new ArrayBlockingQueue<VideoFrame>(queueSize);
    }

    public void putYUVData(VideoFrame frame) {
        // Removing the head first keeps the queue to the five newest frames, so add never goes
        // past the capacity.
        if (YUVQueue.size()>= queueSize){
            Log.d("encode_lost", "****************");
            YUVQueue.poll(); //丢弃老数据
        }
        YUVQueue.add(frame);
    }
    public void setFaceDetectionListener(MyFaceDetectionListener faceDetectionListener) {
        this.faceDetectionListener = faceDetectionListener;
    }

    public void stop() {
        // cancel(true) interrupts a detection run that is in progress, and shutdownNow then stops
        // the pool so that no further runs start.
        if (encodeScheduledFuture != null && !encodeScheduledFuture.isCancelled()) {
            // 停止检测任务
            encodeScheduledFuture.cancel(true);
            encodeScheduledFuture = null;
        }
        if (schedules != null && !schedules.isShutdown()){
            schedules.shutdownNow();
        }
    }

    /**
     * 启动人脸检测的定时器
     */
    public void start() {
        if (schedules == null || schedules.isShutdown()){
            schedules = Executors.newScheduledThreadPool(2);
        }
        // Cancelling any earlier task first keeps just one detection loop running on the pool.
        if (encodeScheduledFuture != null && !encodeScheduledFuture.isCancelled()) {
            encodeScheduledFuture.cancel(true);
            encodeScheduledFuture = null;
        }
        // 2不断从队列里面获取视频Frame进行人脸检测(10ms执行一次)
        encodeScheduledFuture = schedules.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if (YUVQueue.size() >0){
                    //从YUV缓存队列取出一帧YUV数据
                    VideoFrame frame = YUVQueue.poll();
                    // The frame bytes are read as NV21 image data, using the frame's own width and
                    // height.
                    byte[] data = frame.dat;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    Bitmap bmp=null;
                    try
                    {
                        int previewWidth = frame.frameWidth;
                        int previewHeight = frame.frameHeight;
                        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, previewWidth, previewHeight, null);
                        Rect rect = new Rect(0, 0, previewWidth, previewHeight);
                        int quality = 60;
                        yuvImage.compressToJpeg(rect, quality, baos);
                        byte[] rawImage = baos.toByteArray();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Android's FaceDetector accepts only RGB_565 bitmaps, so the JPEG is
                        // decoded straight into that format.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        bmp = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length, options);
                        Bitmap videoBitmap = BitmapUtils.scaleBitmap(bmp, reduceScale);
                        baos.reset();
                        int maxFaceNum = 3;
                        // At most three faces are found; slots in the array that are not used stay
                        // null and are skipped below.
                        FaceDetector.Face[] faces= new FaceDetector.Face[maxFaceNum];
                        FaceDetector detector;
                        //实例化FaceDetector
                        detector = new FaceDetector(videoBitmap.getWidth(), videoBitmap.getHeight(), maxFaceNum);
                        detector.findFaces(videoBitmap, faces);
                        List<Rect> rectList = new ArrayList<Rect>();
                        List<Rect> faceRectList = new ArrayList<Rect>();
                        for (int k = 0; k < faces.length; k++) {
                            FaceDetector.Face f = faces[k];
                            if (f==null)continue;
                            if(f.confidence() < 0.41) {
                                continue;
                            }
                            // 初始化一个中间点变量
                            PointF eyesMP = new PointF();
                            f.getMidPoint(eyesMP);
                            Rect rectF1 = new Rect();
                            Rect rectF2 = new Rect();
                            // 两眼距离
                            float eyesDistance = f.eyesDistance();
                            if (eyesDistance < minEyesDistance){
                                // 忽略
                                continue;
                            }
                            // Example: a midpoint of (80,60) with an eyesDistance of 60 gives left
                            // 100, right 220, top 60 and bottom 180, a square whose half-side
                            // equals the eye distance.
                            rectF1.left = (int) ((eyesMP.x * amplifyScale) - eyesDistance);
                            rectF1.right = (int) ((eyesMP.x * amplifyScale) + eyesDistance);
                            rectF1.top = (int) ((eyesMP.y * amplifyScale) - eyesDistance);
                            rectF1.bottom = (int) ((eyesMP.y * amplifyScale) + eyesDistance);
                            rectList.add(rectF1);

                            // This is a centre-crop mapping: the larger of the two ratios makes
                            // the bitmap cover the view. Example: a 320x240 bitmap in a 1080x1920
                            // view gives ratios 3.375 and 8, so the scale is 8, diffX =
                            // (2560-1080)/2 = 740 and diffY = 0.
                            float scaleWidth = (float) getWidth() / (float) videoBitmap.getWidth();
                            float scaleHeight = (float) getHeight() / (float) videoBitmap.getHeight();
                            float scaleFactor = Math.max(scaleWidth , scaleHeight);
                            //计算缩放后超出视图部分的偏移量
                            float diffY = ((float) videoBitmap.getHeight() * scaleFactor - getHeight()) / 2.0f;
                            float diffX = ((float) videoBitmap.getWidth() * scaleFactor - getWidth()) / 2.0f;
                            //计算eyesDistance并调整
                            float eyesDis = f.eyesDistance() * scaleFactor;
                            rectF2.left =(int)((eyesMP.x * scaleFactor)-diffX-eyesDis);
                            rectF2.right = (int)((eyesMP.x * scaleFactor)-diffX+eyesDis);
                            rectF2.top = (int)((eyesMP.y * scaleFactor)-diffY-eyesDis);
                            rectF2.bottom = (int)((eyesMP.y * scaleFactor)-diffY+eyesDis);
                            faceRectList.add(rectF2);
                        }
                        // The listener is called on the executor's thread for every frame
                        // processed without an exception, and it gets an empty list when no face
                        // passes the filters.
                        if (faceDetectionListener != null){
                            faceDetectionListener.onFaceDetectionByBitmap(faceRectList);
                        }
                    } catch (Exception  e) {
                        e.printStackTrace();
                    }
                    finally {
                        // The decoded bitmap is recycled and the stream is closed whether or not
                        // detection threw.
                        if (bmp != null) {
                            bmp.recycle();
                        }
                        try {
                            baos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };
            }
        }, 0, 10, TimeUnit.MILLISECONDS);
    }

    private int getHeight() {
        return viewHeight;
    }

    public int getWidth() {
        return viewWidth;
    }

    /**
     * The arguments are height first, then width, and these sizes drive the mapping into view
     * coordinates.
     */
    public void setViewHeightAndWidth(int viewHeight, int viewWidth) {
        this.viewHeight = viewHeight;
        this.viewWidth = viewWidth;
        Log.i(TAG, "height = " + viewHeight + "，width = " + viewWidth);
    }
}
