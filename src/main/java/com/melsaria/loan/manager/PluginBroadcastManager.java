/*
 * Starts the liveness, image capture and contact screens and hands their results, which come back
 * as broadcasts, to the listener the caller passed in. A caller registers a receiver for its
 * context with onCreate and removes it with onDestory. Each setup method stores its listener in a
 * field of the one shared instance and then starts the screen. The inner receiver matches the
 * broadcast action, reads the extras into typed values and calls the stored listener, clearing it
 * afterwards so a later broadcast cannot reach it again.
 */
package com.melsaria.loan.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.olive.liveness.SampleLivenessActivity;
import com.olive.register.SampleImageCaptureActivity;
import com.melsaria.loan.activity.CheckContactActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 单例模式注册广播接收者管理类，管理通知管理类回调结果
 */
public class PluginBroadcastManager {

	/**
	 * Holds one receiver per registering context so onDestory can unregister the one onCreate
	 * registered for it; registering the same context twice replaces the earlier entry.
	 */
	private Map<Context, BroadcastReceiver> mBroadcastReceivers = new HashMap<Context, BroadcastReceiver>();

	/**
	 * One pending listener per feature, shared by every registered receiver: a new setup call
	 * replaces the previous listener, and whichever receiver handles a result first clears it, so
	 * each result reaches a listener at most once.
	 */
	private OliveListener mOliveListener;
	private ImageCaptureListener mImageCaptureListener;
	private SetPasswordListener mSetPasswordListener;
	private CheckContactListener mCheckContactListener;

	private PluginBroadcastManager() {
	}

	/**
	 * volatile lets getInstace read the field outside the lock and still see a fully constructed
	 * object once it is non-null.
	 */
	private static volatile PluginBroadcastManager mInstance;

	public static PluginBroadcastManager getInstace() {
		if (mInstance == null) {
			// The second null check inside the lock stops two threads that both saw null from each
			// creating an instance.
			synchronized (PluginBroadcastManager.class) {
				if (mInstance == null) {
					mInstance = new PluginBroadcastManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 注册广播
	 * 
	 * @param context
	 */
	public void onCreate(Context context) {
		IntentFilter intenFilter = new IntentFilter();
		intenFilter.addAction(INTENT_ACTION_OLIVE);
		intenFilter.addAction(INTENT_ACTION_CAPTURE);
		intenFilter.addAction(INTENT_ACTION_CONTACT);
		intenFilter.addAction(INTENT_ACTION_SETPASSWORD);
		// A new receiver each call, but all of them read and clear the same listener fields of
		// this instance.
		BroadcastReceiver receiver = new PluginBroadcastReceiver();
		mBroadcastReceivers.put(context, receiver);
		// RECEIVER_NOT_EXPORTED exists only from API 33. With it, broadcasts sent by other apps do
		// not reach this receiver; below it the app's own signature permission keeps them out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, intenFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, intenFilter,
					context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	/**
	 * 在activity中onDestory注销广播接收者，防止泄露
	 * 
	 * @param context
	 */
	public void onDestory(Context context) {
		// 判断broadcastreceiver是否为null
		if (mBroadcastReceivers.get(context) != null) {
			// Unregister first, then drop the entry; a context with no entry is skipped because
			// get returns null, so a second onDestory for it does nothing.
			context.unregisterReceiver(mBroadcastReceivers.get(context));
			mBroadcastReceivers.remove(context);
		}
	}

	/**
	 * 活体检测接口
	 * 
	 * @param context
	 * @param listener
	 */
	public void setupOlive(Context context, OliveListener listener) {
		// Stored before startActivity; the outcome arrives later as an INTENT_ACTION_OLIVE
		// broadcast, which is delivered only if onCreate has registered a receiver.
		mOliveListener = listener;
		Intent intent = new Intent(context, SampleLivenessActivity.class);
		// Starting an activity from a non-Activity context, such as the application context, needs
		// FLAG_ACTIVITY_NEW_TASK, otherwise Android throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 拍照接口
	 * 
	 * @param context
	 * @param mode
	 * @param listener
	 */
	public void setupImageCapture(Context context, int mode,
			ImageCaptureListener listener) {
		mImageCaptureListener = listener;
		Intent intent = new Intent(context, SampleImageCaptureActivity.class);
		// Sends one of the CAPTURE_MODE_* values to the capture screen.
		intent.putExtra(ImageCaptureParams.EXTRA_CAPTURE_MODE, mode);

		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 设置密码接口
	 * 
	 * @param context
	 * @param params
	 * @param listener
	 */
	public void setupSetPassword(Context context, JSONObject params,
			SetPasswordListener listener) {
	}

	/**
	 * 获取通讯录接口
	 * 
	 * @param context
	 * @param limitNum
	 * @param listener
	 */
	public void setupCheckContact(Context context, String limitNum,
			CheckContactListener listener) {
		mCheckContactListener = listener;
		Intent intent = new Intent(context, CheckContactActivity.class);
		// limitNum must be null, empty or a decimal integer: "20" is sent as 20, null or "" as -1,
		// and "abc" makes parseInt throw NumberFormatException to the caller before the screen
		// starts, with the listener already stored.
		if (!TextUtils.isEmpty(limitNum)) {
			intent.putExtra("transferContactNum", Integer.parseInt(limitNum));
		} else {
			intent.putExtra("transferContactNum", -1);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	// 以下为内部类实现
	private class PluginBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// An action that matches none of the branches has no effect.
			if (INTENT_ACTION_OLIVE.equals(intent.getAction())) {
				// Missing extras take these defaults: success false, liveness true, fail code 0,
				// and null for both byte arrays.
				boolean isSucess = intent
						.getBooleanExtra(OliveParams.KEY_SUCESS, false);
				boolean isLivenss = intent.getBooleanExtra(
						OliveParams.KEY_LIVENESS, true);
				byte[] data = intent.getByteArrayExtra(OliveParams.KEY_DATA);
				byte[] dataFull = intent
						.getByteArrayExtra(OliveParams.KEY_DATAFULL);
				int code = intent.getIntExtra(OliveParams.KEY_FAILCODE, 0);
				if (mOliveListener != null) {
					mOliveListener.onResult(isLivenss, isSucess, code, data,
							dataFull);
					// Cleared after the call so a repeated or late broadcast does not invoke the
					// same listener again.
					mOliveListener = null;
				}

			} else if (INTENT_ACTION_CAPTURE.equals(intent.getAction())) {
				// Defaults to 0, the CAPTURE_MODE_IDCARD_FRONT value, if the broadcast has no
				// mode; data and faceRect are null when absent.
				int mode = intent.getIntExtra(
						ImageCaptureParams.EXTRA_CAPTURE_MODE, 0);
				byte[] data = intent
						.getByteArrayExtra(ImageCaptureParams.KEY_IMAGE_CONTENT);
				boolean faceExists = intent.getBooleanExtra(
						ImageCaptureParams.KEY_FACE_EXISTS, false);
				String faceRect = intent
						.getStringExtra(ImageCaptureParams.KEY_FACE_RECT);
				if (mImageCaptureListener != null) {
					mImageCaptureListener.onResult(mode, data, faceExists,
							faceRect);
					mImageCaptureListener = null;
				}

			} else if (INTENT_ACTION_SETPASSWORD.equals(intent.getAction())) {
				String data = intent.getStringExtra(SetPasswordParams.KEY_RESPONSE);
				// equalsIgnoreCase also matches "RIGHT_CLICK" and is false for null, so a missing
				// response goes to onResult(null); the right-text click keeps the listener set so
				// a later response still reaches it, while any other response clears it.
				if (SetPasswordParams.RIGHT_TEXT_CLICK.equalsIgnoreCase(data)
						&& mSetPasswordListener != null) {
					mSetPasswordListener.onRightTextClick();
				} else if (mSetPasswordListener != null) {
					mSetPasswordListener.onResult(data);
					mSetPasswordListener = null;
				}

			} else if (INTENT_ACTION_CONTACT.equals(intent.getAction())) {
				String name = intent.getStringExtra(ContactParams.KEY_NAME);
				String phone = intent.getStringExtra(ContactParams.KEY_NUMBER);
				String contactList = intent
						.getStringExtra(ContactParams.KEY_CONTACTLIST);
				int num;
				try {
					// parseInt throws NumberFormatException for a missing (null) or non-numeric
					// count; the return then drops the whole result and leaves
					// mCheckContactListener set for a later broadcast.
					num = Integer.parseInt(intent
							.getStringExtra(ContactParams.KEY_CONTACTNUM));
				} catch (NumberFormatException e) {
					return;
				}
				if (mCheckContactListener != null) {
					mCheckContactListener.onResult(phone, name, num,
							contactList);
					mCheckContactListener = null;
				}
			}
		}
	}

	/**
	 * 广播对应的event
	 */
	public static final String INTENT_ACTION_OLIVE = "com.melsaria.LivenessResult";
	public static final String INTENT_ACTION_CAPTURE = "com.melsaria.CaptureResult";
	public static final String INTENT_ACTION_SETPASSWORD = "com.melsaria.SetPassword";
	public static final String INTENT_ACTION_CONTACT = "com.melsaria.Contact";

	public class OliveParams {
		/**
		 * 返回参数key isOnLiveness 返回值 true false
		 */
		public static final String KEY_LIVENESS = "isOnLiveness";
		/**
		 * 返回参数key sucess 返回值 true false
		 */
		public static final String KEY_SUCESS = "sucess";
		/**
		 * 返回参数key data 二进制数组
		 */
		public static final String KEY_DATA = "data";
		/**
		 * 返回参数key dataFull 二进制数组
		 */
		public static final String KEY_DATAFULL = "dataFull";

		/**
		 * 返回参数key failCode 错误码 int (错误码)
		 */
		public static final String KEY_FAILCODE = "failCode";

	}

	/**
	 * EXTRA_CAPTURE_MODE goes out with the request in setupImageCapture and is read back, with the
	 * KEY_* extras, from INTENT_ACTION_CAPTURE results.
	 */
	public class ImageCaptureParams {
		public static final String EXTRA_CAPTURE_MODE = "capture_mode";
		// 身份证正面
		public static final int CAPTURE_MODE_IDCARD_FRONT = 0;
		// 身份证背面
		public static final int CAPTURE_MODE_IDCARD_BACK = 1;
		// 前置相机图片
		public static final int CAPTURE_MODE_SELFIE = 2;
		// 后置相机图片
		public static final int CAPTURE_MODE_BACK_CAMERA = 3;
		public static final String KEY_IMAGE_CONTENT = "image_content";
		public static final String KEY_FACE_EXISTS = "face_exists";
		public static final String KEY_FACE_RECT = "face_rect";

	}

	/**
	 * KEY_RESPONSE holds either RIGHT_TEXT_CLICK, matched without regard to case, or a response
	 * string passed to onResult.
	 */
	public class SetPasswordParams {
		public static final String KEY_RESPONSE = "response";
		public static final String RIGHT_TEXT_CLICK = "right_click";
	}

	/**
	 * KEY_CONTACTNUM arrives as a string and the receiver parses it to the int passed to onResult.
	 */
	public class ContactParams {
		public static final String KEY_NAME = "name";
		public static final String KEY_NUMBER = "number";
		public static final String KEY_CONTACTLIST = "contactList";
		public static final String KEY_CONTACTNUM = "contactNum";

	}

	public interface OliveListener {

		public void onResult(boolean onLiveness, boolean sucess, int code,
				byte[] data, byte[] dataFull);
	}

	public interface ImageCaptureListener {
		public void onResult(int capture_mode, byte[] data, boolean face_exists,
				String face_rect);
	}

	public interface SetPasswordListener {
		public void onResult(String response);

		public void onRightTextClick();
	}

	public interface CheckContactListener {
		public void onResult(String phone, String name, int contactNum,
				String contactList);
	}

}
