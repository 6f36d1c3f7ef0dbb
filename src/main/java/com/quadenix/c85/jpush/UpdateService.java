/*
 * Downloads the file named by the "url" extra into FileUtil.updateFile on a worker thread and
 * shows progress in notification 0 through a RemoteViews layout. onStartCommand sets up the
 * manager, the notification and the target file, then starts the thread. The thread rewrites the
 * shared contentView and notification fields as bytes arrive, then posts DOWN_OK or DOWN_ERROR to
 * handler. On the main thread, handler turns the notification into an install prompt or a failure
 * notice and stops the service.
 */
package com.quadenix.c85.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.quadenix.c85.R;
import com.quadenix.c85.tools.FileUtil;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.ui.Main;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

	/**
	 * 更新服务，下载更新文件并在通知栏显示进度
	 */
	public class UpdateService extends Service {
		/* 连接等待延时 */
		private static final int TIMEOUT = 10000;
		/**
		 * Message codes posted from the download thread to handler. Any other value only stops the
		 * service.
		 */
		private static final int DOWN_OK = 1;
		private static final int DOWN_ERROR = 0;

		private String down_url = null;// 更新下载地址
		private String app_name;// 更新项目名称

		private NotificationManager notifyManager;// 通知管理
		private Notification notification;// 更新notification
		private PendingIntent pendingIntent;// 跳转intent
		RemoteViews contentView;// notification.setView
		private Intent updateIntent;// 跳转页面

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			notifyManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			notification = new Notification();
			// app_name is also used later as the notification title.
			app_name = intent.getStringExtra("app_name");// 本地更新文件名
			down_url = intent.getStringExtra("url");// 下载地址

			// Runs before the download thread starts, and that thread reads FileUtil.updateFile
			// for its target path.
			FileUtil.getFileUtil().createFile(app_name);// 创建更新文件保存路径

			createNotification();// 创建通知框
			creatLoadThread();// 创建下载线程
			return START_REDELIVER_INTENT;// 进程被杀后重启服务时重新交回这个下载的 intent
		}

		/*
		 * 创建通知框
		 */
		private void createNotification() {
			notification.icon = R.drawable.ic_launcher;// 设置通知的图标
			notification.tickerText = "开始下载";
			// 通知栏显示所用到的布局文件
			contentView = new RemoteViews(getPackageName(),
					R.layout.notification_item);
			contentView.setTextViewText(R.id.notificationTitle, "正在下载");
			contentView.setTextViewText(R.id.notificationPercent, "0%");
			// The progress bar's maximum is 100, so the download loop passes percentages directly.
			contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
			notification.contentView = contentView;
			updateIntent = new Intent(this, Main.class);
			updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// While downloading, tapping the notification opens Main. FLAG_ACTIVITY_SINGLE_TOP
			// reuses it if it is already on top.
			pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
			notification.contentIntent = pendingIntent;
			// Every notify call uses id 0, so each update replaces this one notification instead
			// of adding another.
			notifyManager.notify(0, notification);
		}

		/*
		 * 开启更新下载线程
		 */
		private void creatLoadThread() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the main thread because the connection and reads block.
					downloadUpdateFile(down_url, FileUtil.updateFile.toString());
				}
			}).start();
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		/**
		 * 下载新版本文件
		 * 
		 * @param urlStr
		 *            下载地址
		 * @param path
		 *            本地地址
		 * @return 已下载的大小
		 */
		private long downloadUpdateFile(String urlStr, String path) {
			int down_step = 10;// 提示step
			int totalSize;// 文件总大小
			int downloadCount = 0;// 已经下载好的大小
			int updateCount = 0;// 已经提示的进度百分比

			InputStream inputStream = null;
			OutputStream outputStream = null;
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(urlStr);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(TIMEOUT);
				urlConnection.setReadTimeout(TIMEOUT);

				// 获取下载文件的totalSize
				totalSize = urlConnection.getContentLength();

				// 响应200才开始下载
				if (urlConnection.getResponseCode() == 200) {
					inputStream = urlConnection.getInputStream();
					outputStream = new FileOutputStream(path, false);// 文件存在则覆盖掉

					byte[] buffer = new byte[1024];
					int readsize = 0;

					while ((readsize = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, readsize);
						downloadCount += readsize;// 下载进度累加

						/* 每隔%10更新一次 */
						if (updateCount == 0
								|| ((long) downloadCount * 100 / totalSize - down_step) >= updateCount) {
							updateCount += down_step;
							// 改变通知样式
							contentView.setTextViewText(
									R.id.notificationPercent, updateCount + "%");
							contentView.setProgressBar(R.id.notificationProgress,
									100, updateCount, false);
							notification.contentView = contentView;
							notification.contentIntent = pendingIntent;
							// Posting again with id 0 redraws the same notification with the new
							// percentage.
							notifyManager.notify(0, notification);
							Log.d("updateCount", " " + updateCount);
						}
					}
					// 下载完成（服务器未给出文件大小时，读到结尾即算完成）
					if (downloadCount == totalSize || totalSize == -1) {
						Message msg = new Message();
						msg.what = DOWN_OK;
						handler.sendMessage(msg);
					} else {
						// A short read when the server did give a size is treated as a failure and
						// takes the same catch path as a non-200 response.
						throw new Exception("fail!");
					}
				} else {
					throw new Exception("fail!");
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = DOWN_ERROR;
				handler.sendMessage(msg);
			} finally {
				// Runs whether the download succeeded or failed. Each close has its own try, so a
				// failure closing one stream still lets the other close.
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
				try {
					if (inputStream != null)
						inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (outputStream != null)
						outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Bytes actually written, which may be partial when an error interrupted the loop.
			return downloadCount;
		}

		/*
		 * 处理下载结果
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWN_OK:
					// 下载完成
					Uri uri = Uri.fromFile(FileUtil.updateFile);
					Log.d("filename", FileUtil.updateFile.toString());
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(uri,
							"application/vnd.android.package-archive");
					// 点击通知时安装
					pendingIntent = PendingIntent.getActivity(UpdateService.this,
							0, intent, 0);
					notification.defaults = Notification.DEFAULT_SOUND;// 声音默认
					notification.icon = R.drawable.ic_launcher;// 设置图标
					notification.tickerText = "下载成功";
					// FLAG_AUTO_CANCEL replaces all earlier flags and removes the notification
					// once it is tapped.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.setLatestEventInfo(UpdateService.this, app_name,
							"下载成功，点击安装", pendingIntent);
					notifyManager.notify(0, notification);
					// Stopping the service leaves the posted notification visible, so the install
					// prompt survives.
					stopSelf();
					break;
				case DOWN_ERROR:
					// pendingIntent is still the one created at setup, so tapping the failure
					// notice opens Main.
					notification.setLatestEventInfo(UpdateService.this, app_name,
							"下载失败", pendingIntent);
					notifyManager.notify(0, notification);
					Tools.getInstance().showTextToast(UpdateService.this,
							"更新失败");
					// 停止服务
					stopSelf();
					break;
				default:
					stopSelf();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
