/*
 * Mirrors the device screen into an ImageReader through a MediaProjection virtual display and
 * hands each frame's RGBA buffer to native code, scaled so the longer side is at most 1280 pixels.
 * One shared instance holds the context, the consent grant, the projection, the display and the
 * reader. Most state changes lock on TAG, while display creation, display release and frame
 * delivery lock the instance. The permission flow runs from requestScreenSharePermission through
 * PermissionActivity, onActivityResult and showNotification to onNotificationShow, and outcomes
 * reach native code through requestScreenSharePermissionRslt. startScreenCapture and
 * stopScreenCapture count nested users, and the projection is torn down only when that count falls
 * to zero.
 */
package com.qualerex.screencapture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.qualerex.tool.CRLog;
import com.qualerex.tool.ThreadHandler;

import java.nio.ByteBuffer;

class ScreenCapture {
	static final int REQUEST_MEDIA_PROJECTION = 1101;
	/**
	 * MediaProjection exists from API 21; on older releases the capture entry points return early
	 * or report failure.
	 */
	private static final boolean SUPPORT_SCREEN_CAPTURE = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
	/**
	 * Upper bound in pixels for the longer side of captured images.
	 */
	private static final int MAX_SHARE = 1280;
	private static ScreenCapture mInstance = null;
	private static String TAG = "ScreenCapture";

	/**
	 * Lazily creates the single instance under the same TAG monitor the other state changes use,
	 * so two threads cannot each create one.
	 */
	public static ScreenCapture getInstance() {
		synchronized (TAG) {
			if (mInstance == null) {
				mInstance = new ScreenCapture();
			}
			return mInstance;
		}
	}

	private Context mContext = null;
	/**
	 * Bound to the looper of the thread that first creates the instance; permission requests,
	 * delayed stops and service stops are posted to it.
	 */
	private Handler mMainHandler = new Handler();
	/**
	 * Thread whose handler receives ImageReader callbacks; created on each fresh projection start
	 * and destroyed in releaseCapture.
	 */
	private ThreadHandler mCaptureHandler = null;
	private int mWindowWidth = -1;
	private int mWindowHeight = -1;
	private int mScreenDensity = -1;
	private VirtualDisplay mVirtualDisplay = null;
	private WindowManager mWindowManager = null;
	private ImageReader mImageReader = null;
	private MediaProjectionManager mMediaProjectionManager = null;
	private MediaProjection mMediaProjection = null;
	private int screenOrientation = Configuration.ORIENTATION_UNDEFINED;
	/**
	 * Together with mResultData, the result of the consent activity; RESULT_OK with non-null data
	 * lets later requests skip the consent screen, and releaseCapture clears both.
	 */
	private int mResultCode = 0;
	private Intent mResultData = null;
	/**
	 * Ratio of image width to real window width, passed to native code with every frame.
	 */
	private float mScreenCapScale = 1.0f;
	/**
	 * Number of successful startScreenCapture calls not yet balanced by stopScreenCapture.
	 */
	private int mCaptureCount = 0;
	private long mLastImgTime = SystemClock.elapsedRealtime();
	private ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader
			.OnImageAvailableListener() {
		@Override
		public void onImageAvailable(ImageReader reader) {
			onScreenImageAvailable(reader);
		}
	};
	private ScreenCaptureService mRecordService = null;

	private ScreenCapture() {

	}

	private native void requestScreenSharePermissionRslt(boolean rslt);

	private native void onCaptureScreen(ByteBuffer buf, int w, int h, int stride,
										int pixelStride, float scale);

	/**
	 * Only the first non-null context on a supporting release is kept, and it is the application
	 * context rather than the one passed in. mContext is set before the service lookups, so if a
	 * lookup throws, later calls still return early and the managers stay null.
	 */
	private void initEnvironment(Context context) {
		synchronized (TAG) {
			if (mContext != null) {
				return;
			}
			if (context == null) {
				Log.w(TAG, "initEnvironment fail, context is null");
				return;
			}
			if (!SUPPORT_SCREEN_CAPTURE) {
				return;
			}

			try {
				mContext = context.getApplicationContext();
				mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
				mMediaProjectionManager = (MediaProjectionManager) mContext.getSystemService(Context
						.MEDIA_PROJECTION_SERVICE);
			} catch (Exception ex) {
			}
		}
	}

	private void stopScreenCapture() {
		// The decrement runs 200 ms later on the main handler, so a start arriving within that
		// window raises the count first: count 1, stop posted, start makes it 2, the decrement
		// leaves 1, and nothing is released.
		mMainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (TAG) {
					mCaptureCount--;
					CRLog.i(TAG + ":stopScreenCapture mCaptureCount:" + mCaptureCount);
					if (mCaptureCount <= 0) {
						releaseCapture();
						// Resetting to zero keeps extra stops from driving the count negative for
						// the next session.
						mCaptureCount = 0;
					}
				}
			}
		}, 200);
	}

	/**
	 * Tears down in order: capture thread, foreground service (stopped on the main thread),
	 * display and reader, then the projection, and finally forgets the grant so the next
	 * permission request shows the consent screen again.
	 */
	private void releaseCapture() {
		CRLog.i(TAG + ":releaseCapture");
		if (mCaptureHandler != null) {
			try {
				mCaptureHandler.destroy();
			} catch (Exception ex) {
			}
			mCaptureHandler = null;
		}

		if (mRecordService != null) {
			// Copied to a final local because the field is cleared before the posted runnable
			// runs.
			final ScreenCaptureService recordService = mRecordService;
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (recordService != null) {
						recordService.stopSelf();
					}
				}
			});
			mRecordService = null;
		}

		if (!SUPPORT_SCREEN_CAPTURE) {
			return;
		}
		releaseDisplay();

		if (mMediaProjection != null) {
			try {
				mMediaProjection.stop();
			} catch (Exception ex) {
			}
			mMediaProjection = null;
		}
		mResultCode = 0;
		mResultData = null;
	}

	/**
	 * Locks the instance, the same monitor as onScreenImageAvailable, so a frame callback cannot
	 * run while the reader is being closed.
	 */
	private synchronized void releaseDisplay() {
		if (!SUPPORT_SCREEN_CAPTURE) {
			return;
		}

		if (mVirtualDisplay != null) {
			try {
				mVirtualDisplay.release();
			} catch (Exception ex) {
			}
			mVirtualDisplay = null;
		}

		if (mImageReader != null) {
			try {
				mImageReader.close();
			} catch (Exception ex) {
			}
			mImageReader = null;
		}
	}

	/**
	 * Runs on the main thread. With a stored grant it goes straight to starting the service;
	 * otherwise it hands the consent intent to PermissionActivity through a static field and
	 * starts that activity in a new task, since mContext is the application context. A failure is
	 * reported as false.
	 */
	private void requestScreenSharePermission() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (TAG) {
					if (!SUPPORT_SCREEN_CAPTURE) {
						requestScreenSharePermissionRslt(false);
						return;
					}

					if (mResultCode == Activity.RESULT_OK && mResultData != null) {
						showNotification();
					} else {
						try {
							PermissionActivity.mScreenCaptureIntent = mMediaProjectionManager
									.createScreenCaptureIntent();
							Intent intent = new Intent(mContext, PermissionActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						} catch (Exception ex) {
							CRLog.i(TAG + ":requestScreenSharePermission ex:" + ex.getMessage());
							requestScreenSharePermissionRslt(false);
						}
					}
				}
			}
		});
	}

	/**
	 * From API 17 the bar is inferred by comparing real and usable display size along the axis it
	 * occupies, e.g. portrait real 1080x2340 against usable 1080x2214 differs in y, giving true.
	 * Older releases assume a bar only when neither a menu key nor a back key exists.
	 */
	public static boolean isNavigationBarShow(Context context) {
		boolean rslt = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			Point size = new Point();
			Point realSize = new Point();
			display.getSize(size);
			display.getRealSize(realSize);
			rslt = Configuration.ORIENTATION_LANDSCAPE == context.getResources()
					.getConfiguration().orientation ? (realSize.x != size.x) : (realSize.y != size.y);
		} else {
			boolean menu = ViewConfiguration.get(context).hasPermanentMenuKey();
			boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
			if (menu || back) {
				rslt = false;
			} else {
				rslt = true;
			}
		}
		return rslt;
	}


	public static int getNavigationBarHeight(Context context) {
		if (isNavigationBarShow(context)) {
			Resources resources = context.getResources();
			int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
			int height = resources.getDimensionPixelSize(resourceId);
			return height;
		} else {
			return 0;
		}
	}

	public static int getNavigationBarWidth(Context context){
		if (isNavigationBarShow(context)) {
			Resources resources = context.getResources();
			int resourceId = resources.getIdentifier("navigation_bar_width", "dimen", "android");
			int width = resources.getDimensionPixelSize(resourceId);
			return width;
		} else {
			return 0;
		}
	}

	private boolean createVirtualDisplay() {
		synchronized (this) {
			try {
				// Before API 17 the reported width and height exclude the navigation bar, so its
				// size is added back on the axis it occupies in the current orientation.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					Display display = mWindowManager.getDefaultDisplay();
					Point realSize = new Point();
					display.getRealSize(realSize);
					mWindowWidth = realSize.x;
					mWindowHeight = realSize.y;
				} else {
					mWindowWidth = mWindowManager.getDefaultDisplay().getWidth();
					mWindowHeight = mWindowManager.getDefaultDisplay().getHeight();
					if (Configuration.ORIENTATION_LANDSCAPE == mContext.getResources()
							.getConfiguration().orientation) {
						mWindowWidth += getNavigationBarWidth(mContext);
					} else {
						mWindowHeight += getNavigationBarHeight(mContext);
					}
				}

				DisplayMetrics metrics = new DisplayMetrics();
				mWindowManager.getDefaultDisplay().getMetrics(metrics);
				mScreenDensity = metrics.densityDpi;
				int width = mWindowWidth;
				int height = mWindowHeight;
				// Scale down so the longer side fits MAX_SHARE, then align width to 32 and height to 4
				if (width <= MAX_SHARE && height <= MAX_SHARE) {

				} else {
					// Divides by the longer side. For 1080x2340, s = 1280/2340, about 0.547, and
					// width becomes (int)(590.77 + 0.5) = 591.
					float s = (width < height) ? ((float) MAX_SHARE / height) : ((float) MAX_SHARE / width);
					width = (int) (width * s + 0.5);
				}
				// Width is floored to a multiple of 32 even without scaling, and the scale comes
				// from this rounded width: 591 becomes 576, scale 576/1080 = 0.5333, height 1248.
				// Unscaled 720x1280 gives width 704, scale 0.9778, height 1251 floored to 1248.
				width &= 0xFFFFFFE0;
				mScreenCapScale = (float) width / mWindowWidth;
				height = (int) (mScreenCapScale * height) & 0xFFFFFFFC;

				CRLog.i("%s:createVirtualDisplay windowSize:%dx%d imageSize:%dx%d", TAG,
						mWindowWidth, mWindowHeight, width, height);

				// The reader holds up to two images, and its listener is delivered on
				// mCaptureHandler rather than the main thread.
				mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
				mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mCaptureHandler);
				mVirtualDisplay = mMediaProjection.createVirtualDisplay(TAG, width, height,
						mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
						mImageReader.getSurface(), null, null);
				return true;
			} catch (Exception e) {
				CRLog.i(TAG + ":startScreenCapture fail:" + e.toString());
				return false;
			}
		}
	}

	/**
	 * Reuses a running projection and only raises the count; otherwise builds the projection from
	 * the stored grant, starts the capture thread, resets the count and creates the display. On
	 * failure everything is released and the count is not raised, so each true result is to be
	 * matched by one stopScreenCapture.
	 */
	private boolean startScreenCapture() {
		synchronized (TAG) {
			boolean rslt = SUPPORT_SCREEN_CAPTURE;
			if (rslt) {
				if (mMediaProjection != null) {
					rslt = true;
				} else {
					// Records the orientation so onConfigurationChanged can detect a rotation.
					screenOrientation = mContext.getResources().getConfiguration().orientation;
					mMediaProjection = mMediaProjectionManager.getMediaProjection(mResultCode,
							mResultData);
					mCaptureHandler = ThreadHandler.createHandler("ScreenCapture");
					mCaptureCount = 0;
					rslt = createVirtualDisplay();
				}
			}

			if (!rslt) {
				releaseCapture();
			} else {
				mCaptureCount++;
			}
			CRLog.d(TAG + ":startScreenCapture rslt:" + rslt + " mCaptureCount:" + mCaptureCount);
			return rslt;
		}
	}

	/**
	 * acquireLatestImage drops older queued frames, so native code sees only the newest; the row
	 * stride goes through as the stride. The image is closed in finally, returning its slot to the
	 * reader's two-image queue.
	 */
	private synchronized void onScreenImageAvailable(ImageReader reader) {
		long curTime = SystemClock.elapsedRealtime();

		Image image = null;
		try {
			image = reader.acquireLatestImage();
			if (image != null) {

				int width = image.getWidth();
				int height = image.getHeight();
				final Image.Plane[] planes = image.getPlanes();
				final Image.Plane plane = planes[0];
				final ByteBuffer buffer = plane.getBuffer();
				int pixelStride = plane.getPixelStride();
				int rowStride = plane.getRowStride();

				// Resets the buffer so native code reads from the first pixel.
				buffer.position(0);
				onCaptureScreen(buffer, width, height, rowStride, 0, mScreenCapScale);
				mLastImgTime = curTime;
			}
		} catch (Exception ex) {
			CRLog.i("%s:onImageAvailable ex:%s", TAG, ex.getMessage());
		} finally {
			if (image != null) {
				image.close();
			}
		}
	}

	/**
	 * Only REQUEST_MEDIA_PROJECTION is handled; a granted result is stored for reuse and leads to
	 * starting the service, while a refusal is reported as false at once.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data) {
		synchronized (TAG) {
			switch (requestCode) {
			case REQUEST_MEDIA_PROJECTION:
				CRLog.i(TAG + ":onActivityResult requestScreenSharePermission requestCode:" + requestCode
						+ " resultCode:" + resultCode);
				if (resultCode == Activity.RESULT_OK) {
					mResultCode = resultCode;
					mResultData = data;
					showNotification();
				} else {
					requestScreenSharePermissionRslt(false);
				}
				break;
			}
		}
	}

	/**
	 * Starts the foreground service. On success, the outcome is reported later through
	 * onNotificationShow rather than here; a service that already runs is reported at once.
	 */
	private void showNotification() {
		synchronized (TAG) {
			try {
				if (mRecordService == null) {
					Intent intent = new Intent(mContext, ScreenCaptureService.class);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						mContext.startForegroundService(intent);
					} else {
						mContext.startService(intent);
					}
					return;
				}
				// The service already runs: the stored grant still holds.
				requestScreenSharePermissionRslt(true);
				return;
			} catch (Exception e) {
				CRLog.i(TAG + ":showNotification startService ex:" + e.getMessage());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					requestScreenSharePermissionRslt(true);
					return;
				}
			}
		}

		// Reached only after a caught exception below API 29.
		requestScreenSharePermissionRslt(false);
	}

	/**
	 * Only an orientation change triggers work; with an active session the display and reader are
	 * rebuilt at the new size, which also recomputes mScreenCapScale.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if (screenOrientation == newConfig.orientation) {
			return;
		}
		screenOrientation = newConfig.orientation;
		synchronized (TAG) {
			boolean rslt = false;
			if (mCaptureCount > 0 && mMediaProjection != null) {
				releaseDisplay();
				rslt = createVirtualDisplay();
			}
			CRLog.d(TAG + ":onConfigurationChanged reset display rslt:" + rslt);
		}
	}

	/**
	 * Called with the running service or null; the reference is stored under the lock, and the
	 * outcome is reported after the lock is released.
	 */
	void onNotificationShow(ScreenCaptureService service) {
		synchronized (TAG) {
			mRecordService = service;
		}
		if (service == null) {
			requestScreenSharePermissionRslt(false);
		} else {
			requestScreenSharePermissionRslt(true);
		}
	}

	/**
	 * Clears the reference without reporting to native code or stopping capture.
	 */
	void onNotificationHide() {
		synchronized (TAG) {
			mRecordService = null;
		}
	}
}
