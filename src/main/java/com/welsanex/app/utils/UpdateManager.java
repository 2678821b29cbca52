/*
 * Checks the server for a newer app version, offers it in a dialog, downloads the APK with a
 * progress notification and starts the installer. Public checkUpdate stores the context, reads the
 * installed versionName and posts it; RequestComplete or RequestError forwards the result to
 * mHandler, which hides the spinner and shows the dialog when ClientUpdate is set. The dialog's
 * confirm button calls showNotification, then downloadFile, whose callbacks feed mProgressHandler.
 * That handler updates the notification and installs at 100%. A single lazily created instance
 * holds the context, the notification objects and the download flag across these steps.
 */
package com.welsanex.app.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.core.ApiClient;
import com.core.lib.core.AsyncRequest;
import com.core.lib.core.HttpRequest;
import com.core.lib.utils.main.AppManager;
import com.core.lib.utils.main.StringUtilBase;
import com.core.lib.utils.main.UIHelper;
import com.core.lib.utils.main.UtilityBase;
import com.core.lib.widget.MyDialog;
import com.welsanex.app.main.activity.MainActivity;
import com.welsanex.app.main.bean.BeanCheckVersion;
import com.welsanex.bloodGlucose.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager implements AsyncRequest {
	/**
	 * Request code of the notification's PendingIntent. FLAG_UPDATE_CURRENT makes a repeat call
	 * update the existing intent rather than create another.
	 */
	public static final int REQUEST_CODE = 1000;

	/**
	 * Handled by mProgressHandler, while the MSG_CHECK codes below go to mHandler.
	 */
	public static final int MSG_PROGRESS_CHANGED = 100;
	public static final int MSG_PROGRESS_ERROR = 101;

	private static final int MSG_CHECK_SUCCESS = 10;
	private static final int MSG_CHECK_FAIL = 11;

	/**
	 * Tag passed to http_post and compared in both callbacks, so responses with other tags are
	 * ignored.
	 */
	private static final String REQUEST_CHECK_UPDATE = "request_check_update";
	/**
	 * Created on the first getInstance call and reused after that, so every field keeps its value
	 * between checks.
	 */
	private static UpdateManager mUpdateManager = null;

	/**
	 * Replaced on every public checkUpdate and read by the dialog, the download and both handlers,
	 * so those paths need a prior checkUpdate call or this stays null.
	 */
	private Context mCurrentContext = null;
	private boolean mNeedProgress = false;

	private NotificationManager mNotificationManager = null;
	private Notification mNotification = null;
	/**
	 * Set on the first progress message and cleared by deleteNotification. While it is set, the
	 * dialog's confirm button starts nothing.
	 */
	private boolean mIsDownload = false;

	private UpdateManager() {

	}

	public static UpdateManager getInstance() {
		if (mUpdateManager == null) {
			mUpdateManager = new UpdateManager();
		}
		return mUpdateManager;
	}

	/**
	 * 检测版本更新
	 * 
	 * @param checkUrl
	 *            :检测接口
	 * @param context
	 * @param needProgress
	 *            ：是否需要菊花，true 需要，false 不需要
	 * @param needNetToast
	 *            ：是否需要网络断开的提示，true 需要，false 不需要
	 */
	public void checkUpdate(String checkUrl, Context context, boolean needProgress, boolean needNetToast) {
		// 初始化通知管理器
		if (mNotificationManager == null) {
			// Fetched once from the first context passed in; later calls reuse it.
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		mNeedProgress = needProgress;
		mCurrentContext = context;
		// Shows the spinner under the same condition mHandler checks before hiding it.
		if (mNeedProgress && context instanceof BaseFragmentActivity) {// 需要菊花样,显示加载对话框
			((BaseFragmentActivity) context).showProgressDialog();
		}

		// If the package lookup fails, the version stays "" and the request is still sent.
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		checkUpdate(checkUrl, version, needNetToast);
	}

	/**
	 * 检测版本更新
	 * 
	 * @param checkUrl
	 *            :检测接口
	 * @param version
	 *            ：应用的当前版本号
	 * @param needNetToast
	 *            ：是否需要网络断开的提示，true 需要，false 不需要
	 */
	private void checkUpdate(String checkUrl, String version, boolean needNetToast) {
		// The body maps "ht" to a JSON object, for example
		// {"DeviceID":2,"ApplicationID":11,"ClientVersion":versionName}.
		Map<String, Object> requestmap = new HashMap<String, Object>();
		JSONObject jobject = new JSONObject();
		try {
			jobject.put("DeviceID", Const.DEVICEID);
			jobject.put("ApplicationID", Const.APPLICATIONID);
			jobject.put("ClientVersion", version);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		requestmap.put("ht", jobject);
		// The reply arrives through RequestComplete or RequestError, matched by
		// REQUEST_CHECK_UPDATE.
		ApiClient.http_post(checkUrl, requestmap, null, this, REQUEST_CHECK_UPDATE,
				needNetToast);
	}

	/**
	 * 显示版本更新的提示对话框
	 * 
	 * @param beanCheckVersion
	 */
	public void showUpdateVersionDialog(final BeanCheckVersion beanCheckVersion) {
		// Uses the server's memo, falling back to the app_update_msg resource when the memo is
		// empty.
		String message = beanCheckVersion.ClientUpdateMemo;
		if (StringUtilBase.stringIsEmpty(message)) {
			message = mCurrentContext.getResources().getString(R.string.app_update_msg);
		}

		// The dialog is attached to AppManager's current activity, not to mCurrentContext.
		new MyDialog(AppManager.getAppManager().currentActivity())
				.setTitle(R.string.app_tip).setMessage(message)
				.setNegativeButton(R.string.app_update_now_cancel, new View.OnClickListener() {
					public void onClick(View v) {
					}
				}).setPositiveButton(R.string.app_update_now_ok, new View.OnClickListener() {
					public void onClick(View v) {
						// An empty download URL or a download already in progress makes confirm do
						// nothing.
						if (!mIsDownload) {
							String filePath = beanCheckVersion.ClientDownloadUrl;
							if (!StringUtilBase.stringIsEmpty(filePath)) {

								// 显示通知栏
								Intent openIntent = new Intent(mCurrentContext, MainActivity.class);
								// The notification must exist before downloading, because progress
								// messages dereference mNotification. Its id is the app_name
								// resource id, the same id used to update and cancel it.
								showNotification(com.lib.gif.R.drawable.app_icon, com.lib.bar.scan.R.string.app_name,
										openIntent);
								// 点击确定时调用
								downloadFile(filePath);
							}
						}
					}
				}).create(null).show();
	}

	/**
	 * 下载更新文件
	 * 
	 * @param downloadUrl
	 *            下载链接
	 */
	public void downloadFile(final String downloadUrl) {
		// The same path is rebuilt at install time, so both calls must use the same name argument.
		final String filePath = SdLocal.getDownloadApkPath(mCurrentContext,
				mCurrentContext.getString(com.lib.bar.scan.R.string.app_name));
		HttpRequest.downloadFile(downloadUrl, filePath, new HttpRequest.OnDownloadProgress() {
			@Override
			public void onProgressChanged(int progress) {
				// Progress is posted as a message, so notification updates run on the looper of
				// the thread that created this instance.
				Message msg = new Message();
				msg.what = MSG_PROGRESS_CHANGED;
				msg.arg1 = progress;
				mProgressHandler.sendMessage(msg);
			}

			@Override
			public void onError(Exception e) {
				mProgressHandler.sendEmptyMessage(MSG_PROGRESS_ERROR);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mProgressHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_CHANGED:
				// When MainActivity.getInstance() is null, the whole update is skipped, including
				// the install at 100.
				if (MainActivity.getInstance() != null) {// 当主界面在时
					int progress = msg.arg1;
					mIsDownload = true;
					// A progress of 0 leaves the bar and text unchanged but still re-posts the
					// notification.
					if (progress > 0) {
						mNotification.contentView.setProgressBar(R.id.progressBar, 100, progress, false);
						mNotification.contentView.setTextViewText(R.id.notification_textview, progress + "%");
					}
					mNotificationManager.notify(com.lib.bar.scan.R.string.app_name, mNotification);
					// The install runs only on exactly 100, for example after a 99 followed by
					// 100.
					if (progress == 100) {
						UtilityBase.installApk(mCurrentContext, SdLocal.getDownloadApkPath(mCurrentContext,
								mCurrentContext.getString(com.lib.bar.scan.R.string.app_name)));
						deleteNotification();
					}
				}
				break;
			// Shows a toast, removes the notification and clears mIsDownload, so confirm can start
			// a new download.
			case MSG_PROGRESS_ERROR:
				UIHelper.showToast(mCurrentContext, R.string.update_download_apk_fail);
				deleteNotification();
				break;
			}
		}
	};

	/**
	 * 删除Notification
	 */
	public void deleteNotification() {
		// The flag is cleared even when no notification manager exists.
		mIsDownload = false;
		if (mNotificationManager != null) {
			mNotificationManager.cancel(com.lib.bar.scan.R.string.app_name);
		}
	}

	/**
	 * 显示安装进度的通知栏
	 * 
	 * @param iconId
	 * @param notifyId
	 * @param contentIntent
	 */
	public void showNotification(int iconId, int notifyId, Intent contentIntent) {
		long when = System.currentTimeMillis();

		// 显示通知
		mNotification = new Notification(iconId, "更新 ", when);// 第一个参数是通知图标,第三个参数是通知--第一次出现时的时间

		// 自定义的通知
		RemoteViews rv = new RemoteViews(mCurrentContext.getPackageName(), R.layout.main_update_notification);
		// A maximum of 100 makes each progress value read directly as a percentage.
		rv.setProgressBar(R.id.progressBar, 100, 0, false);
		rv.setImageViewResource(R.id.ImageView, iconId);
		rv.setTextViewText(R.id.notification_textview, 0 + "%");

		// 更新通知小窗口-点击后事件
		PendingIntent pendingIntent = PendingIntent.getActivity(mCurrentContext, REQUEST_CODE, contentIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// 为通知上的图标设置属性值
		mNotification.contentView = rv;
		mNotification.contentIntent = pendingIntent;

		// 通过NotificationManager来管理通知
		mNotificationManager.notify(notifyId, mNotification);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECK_SUCCESS:
				if (mNeedProgress && mCurrentContext instanceof BaseFragmentActivity) {
					((BaseFragmentActivity) mCurrentContext).hideProgressDialog();
				}

				BeanCheckVersion beanCheckVersion = (BeanCheckVersion) msg.obj;
				// The dialog appears only when parsing gave a bean and its ClientUpdate is true.
				if (beanCheckVersion != null && beanCheckVersion.ClientUpdate) {
					showUpdateVersionDialog(beanCheckVersion);
				}

				break;
			case MSG_CHECK_FAIL:
				// Without needProgress a failed check shows no toast, so background checks fail
				// silently.
				if (mNeedProgress) {
					if (mCurrentContext instanceof BaseFragmentActivity) {// 隐藏加载对话框
						((BaseFragmentActivity) mCurrentContext).hideProgressDialog();
					}
					UIHelper.showToast(mCurrentContext, R.string.check_network);
				}
				break;
			}
		}
	};

	@Override
	public void RequestComplete(Object tag, Object data) {
		// The parsed bean, possibly null, is handed to mHandler as msg.obj.
		if (tag.equals(REQUEST_CHECK_UPDATE)) {
			BeanCheckVersion beanCheckVersion = BeanCheckVersion.parseCheckVersion((String) data);
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_CHECK_SUCCESS;
			msg.obj = beanCheckVersion;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object tag, int errorCode, String error) {
		if (tag.equals(REQUEST_CHECK_UPDATE)) {
			mHandler.sendEmptyMessage(MSG_CHECK_FAIL);
		}
	}
}
