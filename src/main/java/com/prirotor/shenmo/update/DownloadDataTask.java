/*
 * Downloads a list of packages one after another on a background thread into the update directory,
 * resuming partial files and recording bytes written per package in shared preferences, keyed by
 * the primary download URL. For each item it asks the primary URL for Content-Length, falls back
 * to the backup URL, checks that the target path stays inside the update directory, then streams
 * into a RandomAccessFile from the saved offset. Progress goes out as broadcasts carrying a
 * SoftwareInfo with index, percent and a state string. When every item completes, onPostExecute
 * starts DecompressingFile; otherwise it offers to retry with a new task on the same list.
 */
package com.prirotor.shenmo.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sylavik.coi.R;
import com.prirotor.shenmo.MainActivity;
import com.prirotor.shenmo.util.LogUtil;
import com.prirotor.shenmo.util.NetworkUtil;
import com.prirotor.shenmo.util.PreferenceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class DownloadDataTask extends AsyncTask<ArrayList<SoftwareInfo>, Integer, Integer> {
	/**
	 * 当前下载文件的总大小
	 */
	private long totalSize;

	/**
	 * 进度条对话框
	 */
	private ProgressDialog progressDialog;

	private SharedPreferences preferences;
	private Context context;
	private ArrayList<SoftwareInfo> softwareList;

	/**
	 * Starts as an empty SoftwareInfo so updateProgress and onPostExecute have an object to read
	 * before the loop assigns a real item.
	 */
	private SoftwareInfo currentSoftware;

	/**
	 * Each constructor call overwrites this, so it refers to the most recently created task.
	 */
	public static DownloadDataTask instance = null;

	final String logTag = "DownloadTaskUtil";

	/**
	 * The second context argument is not kept; dialogs and broadcasts use the first.
	 */
	public DownloadDataTask(Context context, Context dialogcontex) {
		super();
		instance = this;
		this.context = context;
		preferences = PreferenceUtil.getDefaultSharedPreferences(context);

		currentSoftware = new SoftwareInfo();
	}

	/**
	 * 注意要运行在 非 MainActivity
	 */
	public static long getUrlFileSize(Context context, String url) {
		// Must run off the UI thread because it does network I/O. Returns the Content-Length, or
		// -1 for a null connection, a status outside 200 to 302, or any exception.
		HttpURLConnection urlCon = null;
		long fileSize = -1;

		try {
			urlCon = NetworkUtil.getHttpURLConnection(context, url, false,
					null);

			if (urlCon != null) {
				urlCon.connect();

				int status = urlCon.getResponseCode();
				// 200-302 视为正常，302 临时重定向也属正常
				if (status < 200 || status > 302) {
					return -1;
				}

				// A missing header makes parseLong throw NumberFormatException, which the catch
				// below turns into -1.
				fileSize = Long.parseLong(urlCon.getHeaderField("Content-Length")); // 取到ContentLength
				urlCon.disconnect();

			} else {
				return -1;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (urlCon != null)
				urlCon.disconnect();
		}
		return fileSize;
	}

	/**
	 * 依次下载列表中的安装包，全部完成返回1，否则返回-1
	 */
	@Override
	protected Integer doInBackground(ArrayList<SoftwareInfo>... params) {
		// Stays -1 if an exception escapes the loop.
		int resultCode = -1;
		try {
			softwareList = params[0];

			// 1 不存在存储卡 不进行下载
			if (!MemoryStatusUtil.externalMemoryAvailable()) {
				MainActivity.context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MainActivity.context, R.string.check_SDCARD,
								Toast.LENGTH_SHORT).show();
					}
				});
				return -1;
			}

			int count = softwareList.size();// 版本包的数量
			int successCount = 0;

			// Any break below leaves successCount short of the list size, so the task returns -1.
			for (int i = 0; i < count && !isCancelled(); i++) {
				currentSoftware = softwareList.get(i);

				InputStream in = null;
				HttpURLConnection httpConn = null;
				int connectCount = 0;
				byte[] data = new byte[1024 * 4];

				long currentSize = 0;

				// The saved offset is keyed by the primary URL even when the backup URL is used,
				// so resume works across both.
				currentSize = preferences.getLong(
						currentSoftware.getDownloadUrl(), 0);

				RandomAccessFile randomAccessFile = null;
				String downloadurl = currentSoftware.getDownloadUrl();

				boolean breakResult = false;

				// 这里判断一下urlconnection
				long filesize = getUrlFileSize(MainActivity.context,
						downloadurl);

				// A size of 0 or -1 means the primary URL is unusable; if the backup also fails,
				// the whole run stops.
				if (filesize <= 0) {
					downloadurl = currentSoftware.getDownloadUrl_back();
					LogUtil.LogDebug("use backup url " + downloadurl);

					filesize = getUrlFileSize(MainActivity.context, downloadurl);
					if (filesize <= 0) {
						breakResult = true;
					}
				}

				if (breakResult) {
					break;
				}

				currentSoftware.setSize(filesize);
				totalSize = currentSoftware.getSize();

				if (progressDialog != null) {
					progressDialog.setMax((int) totalSize);
				}

				LogUtil.Print("sp-down currentSize " + currentSize);

				File fileDirectory = new File(Api.getUpdateDir(context));
				String name = currentSoftware.getName();
				File file = new File(fileDirectory.getPath(), name);

				// Canonical paths resolve names such as "../x", so a name pointing outside the
				// update directory is reported as "false" and stops the run.
				if (!isInsideDirectory(fileDirectory, file)) {
					updateProgress(i + 1 + "/" + count, currentSize, name,
							"false");
					break;
				}

				// 如果file存，preference currentSize也存，updateTotalSize和currentsize相等
				if (totalSize == currentSize && file.length() == totalSize) {
					updateProgress(i + 1 + "/" + count, currentSize, name,
							"finish");
					successCount++;
					continue;
				}

				// 如果file大小和currentsize相等，currentsize小于updateTotalSize
				// 断点续传
				if (file.length() != currentSize || currentSize > totalSize) {
					currentSize = 0;
					file.delete();
				}

				try {
					if (!fileDirectory.exists()) {
						fileDirectory.mkdirs();
					}

					if (!file.exists()) {
						file.createNewFile();
					}

					int result = 0;
					int length = 0;
					try {
						in = openInputStream(httpConn, in, currentSize,
								totalSize, connectCount, downloadurl);

						if (progressDialog != null)
							progressDialog.setMax((int) totalSize);

						if (in == null) {
							updateProgress(i + 1 + "/" + count, currentSize,
									name, "false");
							break;
						}

						// Mode "rwd" writes file content synchronously. The seek appends after the
						// bytes already on disk.
						randomAccessFile = new RandomAccessFile(file, "rwd");
						randomAccessFile.seek(currentSize);

						LogUtil.LogDebug("!isCancelled currentSize Start: "
								+ currentSize + " updateTotalSize:" + totalSize);
						updateProgress(i + 1 + "/" + count, currentSize, name,
								"start");

						// 存放最近一次的更新时间，减少updateProgress的频率
						long timecur = System.currentTimeMillis();
						long timecurtemp = 0;
						while ((length = in.read(data)) > 0) {

							randomAccessFile.write(data, 0, length);

							timecurtemp = System.currentTimeMillis();

							currentSize += length;
							// 更新进度频率控制

							if (timecurtemp - timecur >= 500) {
								updateProgress(i + 1 + "/" + count, currentSize,
										name, "doing");
							} else {
								timecurtemp = timecur;
							}

							// Saving the offset on cancel lets the next task resume here.
							if (isCancelled()) {
								// 把当前currentSize存入preference

								preferences.edit()
										.putLong(currentSoftware.getDownloadUrl(), currentSize)
										.commit();

								updateProgress(i + 1 + "/" + count, currentSize,
										name, "cancel");

								LogUtil.LogDebug("isCancelled currentSize "
										+ currentSize);

								break;
							}

							timecur = timecurtemp;
						}

						// 0 means complete; 1 means the stream ended short or was cancelled. The
						// catches below set 3 for I/O errors.
						result = (currentSize == totalSize) ? 0 : 1;

					} catch (FileNotFoundException e) {
						e.printStackTrace();

						result = 3;
					} catch (IOException e) {
						e.printStackTrace();
						result = 3;
					} finally {

						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						if (randomAccessFile != null) {
							try {
								randomAccessFile.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						if (httpConn != null) {
							httpConn.disconnect();
						}
					}

					// 如果出现异常，存入preference为已写入的currentSize
					if (result == 3) {
						preferences.edit().putLong(currentSoftware.getDownloadUrl(), currentSize).commit();

						LogUtil.LogDebug("isCancelled（ERROR）savesize "
								+ currentSize);
					}

					updateProgress(i + 1 + "/" + count, currentSize, name,
							"start");

					// 更新一个完成的安装包
					if (result == 0) {
						successCount++;
						preferences.edit().putLong(currentSoftware.getDownloadUrl(), currentSize).commit();
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any other failure, such as an IOException from the canonical path check,
					// aborts all remaining items.
					return -1;
				}

			}// for 多个下载包

			// 1 only when every item in the list succeeded.
			resultCode = (successCount == softwareList.size()) ? 1 : -1;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultCode;
	}

	private static boolean isInsideDirectory(File directory, File file)
			throws IOException {
		// The trailing separator stops a sibling such as "/upd2" from matching the base "/upd".
		String base = directory.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		return target.startsWith(prefix);
	}

	public InputStream openInputStream(HttpURLConnection httpConn,
			InputStream in, long currentSize, long updateTotalSize,
			int connectCount, String downloadurl) {
		// The httpConn and in arguments are replaced locally. Returns a stream only for status 200
		// to 302, otherwise null, including on any exception.
		InputStream result = null;
		try {

			httpConn = NetworkUtil.getHttpURLConnection(context, downloadurl, false, null);

            // 请求从currentSize开始的剩余部分
            httpConn.setRequestProperty("Range","bytes="
                + currentSize + "-" + (updateTotalSize - 1));

			LogUtil.LogInfo(logTag + " httpConnection:" + currentSize);
			LogUtil.LogInfo(logTag + " httpConnection response:"
					+ httpConn.getResponseMessage());

			LogUtil.LogDebug("updateTotalSize " + updateTotalSize);

			in = httpConn.getInputStream();

			int code = httpConn.getResponseCode();
			// 200-302 视为正常，302 临时重定向也属正常
			if (code >= 200 && code <= 302) {
				result = in;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		// 1 broadcasts success and hands the same list to DecompressingFile.
		if (result == 1) {
			updateProgress("", 100, "", "success");
			(new DecompressingFile(softwareList, context)).start();
		} else if (result == -1) {
			// On -1, YES starts a new task that resumes from the offsets saved in preferences; NO
			// broadcasts "fail".
			new AlertDialog.Builder(context)
					.setTitle(R.string.update_title)
					.setMessage(R.string.update_msg)
					.setPositiveButton(R.string.YES,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 执行开始下载
									new DownloadDataTask(context, context).execute(softwareList);
								}
							})
					.setNeutralButton(R.string.NO,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									updateProgress("", 100, "", "fail");
								}
							}).show();
		}

		LogUtil.LogVerbose("END Task " + currentSoftware.getName());
	}

	/**
	 * 进度更新
	 */
	public void updateProgress(String index, long currentSize, String name,
			String info) {
		// Receivers registered for this action string get every progress update.
		Intent intent = new Intent(
				"shenmo.update.data.download");
		SoftwareInfo software = new SoftwareInfo();
		software.setIndex(index);
		// The name comes from currentSoftware, not from the name argument.
		software.setName(currentSoftware.getName());
		if (totalSize > 0) {
			// Percent is computed with integer division, e.g. 2500 of 10000 bytes gives 25. It is
			// left unset while totalSize is 0.
			software.setProgressSize((int) ((currentSize * 100) / (totalSize)));
		}
		software.setInfo(info);
		intent.putExtra("software", software);
		context.sendBroadcast(intent);
	}
}
