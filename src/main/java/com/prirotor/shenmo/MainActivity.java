/*
 * Runs the launch screen: it loads the channel configuration, starts the reminder service, plays
 * two logo frames on a background thread, and then drives update checking through broadcasts. The
 * first broadcast is a notice check; a "goon" result leads to the storage check, then a version
 * check, then download and patch decompression. Each stage reports back to UpdateReceiver, which
 * updates the status text and progress bars. When the check or patching is done, Handler messages
 * 2 and then 5 call startGameActivity. That method waits on loanding_finish_flag, which the logo
 * thread sets, before it opens GameActivity and closes this screen.
 */
package com.prirotor.shenmo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.sylavik.coi.R;
import com.prirotor.shenmo.ios.Sdk;
import com.prirotor.shenmo.log.MyLog;
import com.prirotor.shenmo.notifiy.AlarmAction;
import com.prirotor.shenmo.notifiy.AlertService;
import com.prirotor.shenmo.update.Api;
import com.prirotor.shenmo.update.Configs;
import com.prirotor.shenmo.update.DownloadDataTask;
import com.prirotor.shenmo.update.MemoryStatusUtil;
import com.prirotor.shenmo.update.NoticeJSON;
import com.prirotor.shenmo.update.SoftwareInfo;
import com.prirotor.shenmo.update.VersionCheck;
import com.prirotor.shenmo.util.AndroidSaxXml;
import com.prirotor.shenmo.util.LogUtil;
import com.prirotor.shenmo.util.PreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class MainActivity extends Activity {

	/**
	 * Static reference to the live launch activity, so anonymous listeners and other classes can
	 * show dialogs and finish it; it is set first in onCreate.
	 */
	public static Activity context;
	private ImageView flashLogo;
	private ViewFlipper viewFlipper;
	private TextView updateInfo;//更新状态信息
	private TextView textView_filemember;//文件个数和进度（最底端）
	private ImageView checkupdateView;
	private Bitmap checkupdateImage;
	private ProgressBar checkupdateProgress;//检测更新进度
	private ProgressBar downloadProgress;//文件下载进度
	/**
	 * Created with the activity and registered in onCreate for four update actions; onDestroy
	 * unregisters it, so every onCreate must reach registerReceiver before the activity is
	 * destroyed.
	 */
	private UpdateReceiver receiver = new UpdateReceiver();
	private IntentFilter filter = new IntentFilter();
	private FrameLayout mainView; //整个窗口
	
	/**
	 * Request code for the memory card settings screen; onActivityResult compares against it to
	 * rerun checkMemory when the user comes back.
	 */
	private int REQUST_CODE = 10; //存储卡设置界面的请求码
	
	ProgressDialog pd;

	//标记动画是否播放完成
	public static boolean loanding_finish_flag = false;
	
	/**
	 * Order matters: the configuration must be read before checkNotice uses
	 * Configs.getNoticeurl(), and findViews must run before clearView and the receiver touch the
	 * progress bars and text views.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Flag 1 is only written to the debug log by getPlatformInfo; this call fills Configs from
		// the cached or bundled configs.xml.
		getPlatformInfo(this, 1);
		startAlarm();//启动定时提醒服务
		AlarmAction.sendEnterFlag(this, getIntent());
		seletMainView();
		this.findViews();
		loading();
		// 注册广播
		filter.addAction("shenmo.update.data.check");
		filter.addAction("shenmo.update.data.download");
		filter.addAction("shenmo.update.data.decompress.patch");
		filter.addAction("com.prirotor.shenmo.update.checknotice");
		registerReceiver(receiver, filter);
		clearView();
		// Starts the chain: the notice result broadcast is the only place that calls checkMemory,
		// which leads to the version check.
		checkNotice();
	}
	
	//启动定时任务
		public void startAlarm(){
			// Records the boot time before the service is started with action
			// "service.action.boot".
			AlarmAction.setLastBootTime(context);
			Intent intent = new Intent(MainActivity.this, AlertService.class);
			intent.setAction("service.action.boot");
			startService(intent);
		}
	
	/**
	 * Dispatches on arg1, not on what: 2 means checking or patching ended and passes on to 5; 5
	 * starts the game; 4 shows a fatal init dialog that exits. Any other arg1 is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			// Step 2 never starts the game itself; it queues message 5, so the launch always goes
			// through one path.
			case 2:
				if(pd!=null)
					pd.dismiss();
				checkupdateProgress.setVisibility(View.VISIBLE);
				Message msg2 = new Message();
				msg2.arg1 = 5;
				handler.sendMessage(msg2);
				break;
			// The init-failure dialog offers only a quit button and sets GameActivity.normal_exit
			// before finishing.
			case 4:
				if(pd!=null)
					pd.dismiss();
				final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.context);
				builder.setTitle(R.string.app_name)
				.setMessage(R.string.init_fail)
				.setNegativeButton(R.string.quitTitle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						GameActivity.normal_exit = true;
						finish();
					}
				});
				builder.show();
				break;
			case 5:
				if(pd!=null)
					pd.dismiss();
				startGameActivity();
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 如果是测试版
	public void askReloadPatch(){
		// Debug aid that rolls the stored "currentversion" back by one patch, so the next launch
		// downloads that patch again.
		final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.context);
		builder.setTitle("这是测试版功能");
		SharedPreferences settings = PreferenceUtil.getDefaultSharedPreferences(MainActivity.context);
		String curversion = settings.getString("currentversion","0").trim();
		builder.setMessage("当前版本号是:"+curversion+",是否需要重新打此版本的补丁?");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				SharedPreferences settings = PreferenceUtil.getDefaultSharedPreferences(MainActivity.context);
				String curversion = settings.getString("currentversion","0").trim();
				// Dots are removed before parsing, for example "1.2.05" becomes 1205, then 1204
				// after the decrement.
				Integer intver = Integer.valueOf(curversion.replace(".", "")).intValue();
				intver--;
				// Nothing happens when the patch part reaches zero. For example, "1.3.01" gives
				// 1300, and 1300 % 100 is 0, so the version is left as it was and the dialog just
				// closes.
				if(intver%100!=0){
					// Rebuilds the dotted form from thousands, hundreds and the last two digits:
					// 1204 gives "1.2.04". This assumes single-digit major and minor parts.
					String retTrue=String.format("%d.%d.%02d",intver/1000,intver/100%10,intver%100);
					
						SharedPreferences.Editor ed = PreferenceUtil.getDefaultEditor(MainActivity.context);
						ed.putString("currentversion", retTrue);
						ed.commit();
						LogUtil.LogInfo("restore to version=>"+retTrue);
						if(MainActivity.context!=null)
							Toast.makeText(MainActivity.context.getApplicationContext(), "版本已经回退到："+retTrue+", 请重启客户端！", Toast.LENGTH_SHORT).show();
						// Stops any running download and closes the game screen so the rolled-back
						// version is used on the next restart.
						if(DownloadDataTask.instance!=null)
							DownloadDataTask.instance.cancel(false);
						if(GameActivity.context!=null)
							GameActivity.context.finish();
						GameActivity.normal_exit = true;
						finish();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		builder.show();
	}

	/**
	 * Static so other screens can reload the configuration. The SD-card copy of configs.xml wins
	 * over the bundled asset, but it is deleted when it may be stale; the directory under
	 * Api.SDCARD_PATH is created at the end.
	 */
	public static void getPlatformInfo(Context activityContext, int flag) {
		LogUtil.LogDebug("getPlatformInfo flag = "+flag);
		AssetManager am = activityContext.getAssets();
		String packName = activityContext.getApplicationInfo().dataDir;
		String sdcardPathPrefix = Api.SDCARD_PATH + packName + "/assets/";
		//检测configs.xml文件是否是旧版本的，如果是就删除
		long oldUpdateTime = PreferenceUtil.getDefaultSharedPreferences(activityContext).getLong("lastupdatetime", 0);
		PackageManager pm = activityContext.getPackageManager();
		long nowUpdateTime = 0;
		
		try {
			nowUpdateTime = pm.getPackageInfo(activityContext.getPackageName(), 0).lastUpdateTime;
		} catch (NameNotFoundException e2) {
			e2.printStackTrace();
		}
		// A stored time of 0, or any mismatch with the installed package's lastUpdateTime, drops
		// the SD-card configs.xml. If getPackageInfo fails, nowUpdateTime stays 0, so the file is
		// deleted unless the stored value is also 0.
		if(oldUpdateTime == 0 || oldUpdateTime != nowUpdateTime ){
			File xmlFile = new File(sdcardPathPrefix+"configs.xml");
			if(xmlFile.exists()){
				xmlFile.delete();
			}
		} 
		 
		InputStream userConfigINput = null;
		InputStream assetsConfigInput = null;
		InputStream inputStream = null;
		try {
			String userConfigPath = sdcardPathPrefix + "configs.xml";
			File config = new File(userConfigPath);
			// After the check above, this file survives only when the app has not been reinstalled
			// or upgraded since the time was stored.
			if (config.exists()) {
				// 存在的话就读取
				userConfigINput = new FileInputStream(config);
				inputStream=userConfigINput;
			}else{
				// 否则使用assets中默认的配置文件
				assetsConfigInput = am.open("configs.xml");
				inputStream = assetsConfigInput;
			}
			// Parses into Configs. Every exception is only printed, so on failure Configs keeps
			// whatever values it already had and startup goes on.
			AndroidSaxXml.readXML(inputStream);
			if(Configs.getChannelid().equals("")){
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		File f = new File(Api.SDCARD_PATH + activityContext.getApplicationInfo().dataDir);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	/**
	 * Wraps the inflated loading layout in a full-screen FrameLayout and makes it the content
	 * view; findViews depends on this having run first.
	 */
	public void seletMainView() {
		
		mainView = new FrameLayout(this);
		mainView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		View view = LayoutInflater.from(this).inflate(R.layout.loading, null);

		mainView.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		this.setContentView(mainView);
		mainView.setClickable(false);

	}

	/**
	 * Looks up the widgets, sets the fade animations on the flipper and loads the top picture. A
	 * copy on the SD card is used first, then the bundled asset; IO errors are only logged.
	 */
	public void findViews() {
		this.viewFlipper = (ViewFlipper) findViewById(R.id.ViewFlipper);
		viewFlipper.setInAnimation(this, R.anim.alphain);
		viewFlipper.setOutAnimation(this, R.anim.alphaout);
		viewFlipper.setDisplayedChild(0);
		this.flashLogo = (ImageView) findViewById(R.id.imageView_logo);
		this.checkupdateView = (ImageView) findViewById(R.id.checkupdatImageView);
		
		String packName = context.getApplicationInfo().dataDir;
		
		String sdcardPathPrefix = Api.SDCARD_PATH + packName +"/assets/";
		try{
			// Both branches of the conditional add an empty string, so the name is always
			// "toppic.jpg".
			String toppicAsset = sdcardPathPrefix+"toppic"+(Sdk.isSQW_EN?"":"")+".jpg";
			File toppicFile = new File(toppicAsset);
			if(toppicFile.exists()){
				checkupdateImage = BitmapFactory.decodeFile(toppicAsset);
			}else{
				AssetManager asset = getResources().getAssets();
				InputStream toppic = asset.open("toppic"+(Sdk.isSQW_EN?"":"")+".jpg");
				checkupdateImage = BitmapFactory.decodeStream(toppic); 
				toppic.close();
			}
			
			// decodeFile and decodeStream return null for unreadable data, so the view keeps its
			// layout image in that case.
			if (checkupdateImage != null) {
				checkupdateView.setImageBitmap(checkupdateImage);
			}
		}catch (IOException e){
			LogUtil.LogDebug("error when set toppic.jpg");
			LogUtil.LogDebug(e.getMessage());
		}

		checkupdateProgress = (ProgressBar) findViewById(R.id.progressBar_updatecheck);
		downloadProgress = (ProgressBar)findViewById(R.id.progressBar_download);
		updateInfo = (TextView) findViewById(R.id.textView_updateinfo);
		updateInfo.setTextColor(Color.CYAN);
		textView_filemember = (TextView)findViewById(R.id.textView_filemember);
		textView_filemember.setTextColor(Color.BLACK);
		
	}

	// 公司的logo
	public void loading() {

		// Runs off the UI thread because diaplayLogo sleeps; the flag is cleared first so
		// startGameActivity waits for this run.
		new Thread(new Runnable() {
			public void run() {
				loanding_finish_flag = false;
				diaplayLogo(R.drawable.sqw_logo, false);
				diaplayLogo(R.drawable.yihan_logo, true); 
			}
		}).start();
	}
	
	/**
	 * Blocking step called from the logo thread: it waits 500 ms, shows the logo (child 1) for
	 * 2000 ms, returns to child 0 for 2000 ms, and all UI changes are posted through handler. Each
	 * call takes about 4.5 s, so two logos take about 9 s.
	 */
	public void diaplayLogo(final int logoId, final boolean islast) {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		handler.post(new Runnable() {
			public void run() {
				flashLogo.setImageResource(logoId);
				viewFlipper.setDisplayedChild(1);
			}
		});
		
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		 
		handler.post(new Runnable() {
			public void run() {
				viewFlipper.setDisplayedChild(0);
			}
		});
		
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Only the last logo switches to child 2, the update screen, with animations turned off so
		// the change happens at once.
		if (islast) {
			handler.post(new Runnable() {
				public void run() {
					viewFlipper.setInAnimation(null);
					viewFlipper.setOutAnimation(null);
					viewFlipper.setDisplayedChild(2);
				}
			});
			// Set on the logo thread right after posting, so the polling loop in startGameActivity
			// sees it within one 500 ms sleep.
			loanding_finish_flag = true;
		}
	}
	
	/**
	 * Resets the status area to the "initialising" text with the check spinner visible.
	 */
	public void clearView() {
		this.checkupdateProgress.setVisibility(View.VISIBLE);
		this.updateInfo.setText(R.string.init_res);
	}
	
	public void checkNotice() {
		NoticeJSON noticeJsonTask = new NoticeJSON(context,Configs.getNoticeurl());
		System.out.println("TT__noticeURL" + Configs.getNoticeurl());
		// The result comes back as the checknotice broadcast handled in UpdateReceiver.
		noticeJsonTask.checkNoticeAsync();
	}
	
	/**
	 * Chooses between warning dialogs and a direct version check, based on internal free space,
	 * external storage availability and external free space, each against Api.MEMORY_MINSIZE.
	 */
	public void checkMemory() {
		LogUtil.LogInfo("SDCARD_PATH = "+Api.SDCARD_PATH); 		
		// A low-space warning still lets the user continue: its confirm button starts the version
		// check anyway.
		if (!MemoryStatusUtil.isInternalSizeEnough(Api.MEMORY_MINSIZE)) {
			new AlertDialog.Builder(context)
					.setTitle(R.string.SDCARD_tips_title)
					.setMessage(R.string.SDCARD_tips2)
					.setPositiveButton(R.string.commit, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							new VersionCheck(MainActivity.context).startVersionCheck();
						}
					}).show();

		} else if (!MemoryStatusUtil.externalMemoryAvailable()) {
			new AlertDialog.Builder(context)
					.setTitle(R.string.error_tips)
					.setMessage(R.string.SDCARD_tips3)
					.setPositiveButton(R.string.quitTitle, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							GameActivity.normal_exit = true;
							finish();
						}
					}).show();

		} else if (MemoryStatusUtil.externalMemoryAvailable()) {
			// Storage is present; when it is short on space the user is warned, otherwise the
			// version check starts at once.
			if (!MemoryStatusUtil.isExternalMemorySizeEnough(Api.MEMORY_MINSIZE)) {
				new AlertDialog.Builder(context)
						.setTitle(R.string.SDCARD_tips_title)
						.setMessage(R.string.SDCARD_tips)
						.setPositiveButton(R.string.commit,	new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) { 
								new VersionCheck(MainActivity.context).startVersionCheck();
							}
						}).show();

			} else {
				new VersionCheck(context).startVersionCheck();
			}
		} else {
			// Sends the user to the memory card settings with REQUST_CODE; on return,
			// onActivityResult runs checkMemory again.
			new AlertDialog.Builder(context)
					.setTitle(R.string.update_title)
					.setMessage(R.string.SDCARD_error)
					.setPositiveButton(R.string.setSDCARD, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							startActivityForResult(new Intent("android.settings.MEMORY_CARD_SETTINGS"), REQUST_CODE);
						}
					}).setNeutralButton(R.string.quitTitle, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							GameActivity.normal_exit = true;
							finish();
						}
					}).show();

		}
	}
	
	/**
	 * The spin-wait runs on its own thread so the UI thread stays free while the logo sequence
	 * finishes; the launch itself is posted back to the UI thread.
	 */
	public void startGameActivity() {
		new Thread(new Runnable() {
			public void run() {
				// 等待加载动画播放完成
				System.gc();
				// Polls every 500 ms, calling System.gc and clearing the log on each pass.
				while(!MainActivity.loanding_finish_flag) {
					System.gc();
					MyLog.clearLog();
					LogUtil.LogDebug("waiting for loanding_finish_flag!");
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				System.gc();
				MyLog.clearLog();
				handler.post(new Runnable() {
					@Override
					public void run() {
						checkupdateProgress.setVisibility(View.GONE);
						updateInfo.setText(R.string.init_success);
						LogUtil.LogInfo("start gameview!");
						Intent gameActivity = new Intent();
						gameActivity.setClass(context,GameActivity.class);
						// Cleared before launch so the new GameActivity starts in its normal
						// state; finishing this activity afterwards leaves only the game screen in
						// the stack.
						GameActivity.isStopAndKill = false;
						context.startActivity(gameActivity);
						context.finish();
					}
				});
			}
		}).start();
	}
	
	@Override
	protected void onResume() {
		//检查网络状况
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which the check below
		// treats the same as an unavailable network.
		NetworkInfo info = manager.getActiveNetworkInfo();
		if ((info==null) || !(info.isAvailable())) {
			Toast.makeText(this, R.string.error_no_network, Toast.LENGTH_LONG).show();//获取不到可用的网络 
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(R.string.app_name));
			builder.setMessage(context.getString(R.string.please_check_network));
			builder.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					GameActivity.normal_exit = true;
					context.finish();
				}
			});
			builder.setNegativeButton(context.getString(R.string.go_setting), new DialogInterface.OnClickListener() {//进入设置WIFI界面 
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Intent it= new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
					context.startActivity(it);
				}
			});
			builder.setPositiveButton(context.getString(R.string.try_again), new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialogInterface, int i) 
				{ 
					// Retrying restarts the version check directly and does not repeat the notice
					// or storage steps.
					new VersionCheck(MainActivity.context).startVersionCheck();//重启检查版本更新
				}
			});
			// With cancel disabled, back does not close the dialog; the user must pick settings or
			// retry.
			builder.setCancelable(false);
			builder.show();
		} 
		LogUtil.LogDebug("Main OnResume");
		super.onResume();
		// Runs on every resume, including the return from the Wi-Fi settings screen.
		MemoryStatusUtil.checkSDcard(this);
	}
	
	@Override
	protected void onPause() {
		LogUtil.LogInfo("Main OnPause");
		super.onPause();	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; after this no further update broadcasts reach
		// the views.
		unregisterReceiver(receiver);
		mainView.removeAllViews();
		viewFlipper.removeAllViews();
		// The bitmap is recycled only after the views holding it are removed, and only if it was
		// decoded and not already recycled.
		if(checkupdateView!=null && checkupdateImage!=null && !checkupdateImage.isRecycled())
			checkupdateImage.recycle();
		LogUtil.LogDebug("Main OnDestory");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.LogInfo("resultCode="+resultCode);
        // Only the memory card settings result is handled; other request codes go straight to the
        // superclass.
        if (requestCode==REQUST_CODE) {
        	checkMemory();
        }
        super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean consumed = false;
		
		// Back is always consumed: it shows a quit confirmation instead of closing the screen, and
		// other keys get default handling.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			AlertDialog.Builder ad = new AlertDialog.Builder(this)
			.setTitle(R.string.quitTitle)
			.setMessage(R.string.quitMsg);//退出提示框
			ad.setCancelable(false);
			ad.setPositiveButton(R.string.commit, new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int whichButton) {
					LogUtil.LogDebug("onKeyDown to exit");
					// Quitting cancels the download task and closes the game screen if one exists,
					// matching the exit path in askReloadPatch.
					if(DownloadDataTask.instance!=null)
						DownloadDataTask.instance.cancel(false);
					if(GameActivity.context!=null)
						GameActivity.context.finish();
					GameActivity.normal_exit = true;
					MainActivity.this.finish();
				 }
			 }).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int whichButton) {	
				 }
		 }).create().show();
			consumed = true;//不传递给默认处理
			
		} else 
			consumed = super.onKeyDown(keyCode, event);
		return consumed;
	}
	
	/**
	 * Inner class so it can update this activity's views and handler. Each action carries a
	 * SoftwareInfo under "software", and its info string selects the branch.
	 */
	class UpdateReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {

			// 检查公告
			if (intent.getAction().equals("com.prirotor.shenmo.update.checknotice")) {
				SoftwareInfo software = (SoftwareInfo) intent.getSerializableExtra("software");
				String info = software.getInfo();
				// Only "goon" moves on to the storage check; any other value leaves the user on
				// this screen without checking further.
				if (info.equals("goon")) {
					LogUtil.LogInfo("Check notice finished or  notice error!!!!!");
					checkMemory();
				} else {
					LogUtil.LogInfo("Force update, keep in main activity");
				}
			}

			// 检查版本信息
			if (intent.getAction().equals("shenmo.update.data.check")) {
				SoftwareInfo software = (SoftwareInfo) intent.getSerializableExtra("software");
				String info = software.getInfo();
				// Results are matched against localised resource strings, so the broadcaster must
				// send exactly those strings. Both failure and "already new" send message 2, so
				// the game starts even when the check failed.
				if (info.equals(getString(R.string.checkUpdateVersion_fail))) {
					// 检查更新失败
					updateInfo.setText(getString(R.string.checkUpdate_fail));
					checkupdateProgress.setVisibility(View.GONE);
					Message msg = new Message();
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else if (info.equals(getString(R.string.alreadyNew))) {
					// 不需要升级
					updateInfo.setText(getString(R.string.alreadyNew));
					checkupdateProgress.setVisibility(View.GONE);
					Message msg = new Message();
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else if (info.equals(getString(R.string.start_downUpdate))) {
					// 下载更新
					updateInfo.setText(info);
					checkupdateProgress.setVisibility(View.GONE);
					downloadProgress.setVisibility(View.VISIBLE);
				}
			} else if (intent.getAction().equals("shenmo.update.data.download")) {
				// 下载更新
				SoftwareInfo software = (SoftwareInfo) intent.getSerializableExtra("software");
				// "success" fills the bar to 100 and "fail" closes the screen; any other value is
				// treated as a progress report with index and file name.
				if (software.getInfo().equals("success")) {
					updateInfo.setText(getString(R.string.down_patch_finish));
					downloadProgress.setProgress(100);
					downloadProgress.setVisibility(View.VISIBLE);
					checkupdateProgress.setVisibility(View.GONE);
				} else if (software.getInfo().equals("fail")) {
					updateInfo.setText(getString(R.string.down_patch_error));
					finish();
				} else {
					downloadProgress.setProgress(software.getProgressSize());
					updateInfo.setText(getString(R.string.downing_patch)
							+ software.getIndex() + ":" + software.getName());
				}
			} else if (intent.getAction().equals(
					"shenmo.update.data.decompress.patch")) {
				// 解压补丁
				SoftwareInfo software = (SoftwareInfo) intent
						.getSerializableExtra("software");
				if (software.getInfo().equals("success")) {
					updateInfo.setText(getString(R.string.decompress_finish));
					checkupdateProgress.setVisibility(View.GONE);
					
					// Only when VersionCheck.CURRENT_STATUS is 2 is the temporary version saved as
					// current and the launch triggered; otherwise success only updates the text.
					if(VersionCheck.CURRENT_STATUS==2){
						// 将临时版本号记录为当前版本号
						SharedPreferences settings = PreferenceUtil.getDefaultSharedPreferences(context);
						String tmpver = settings.getString("tempversion","0").trim();
						// "0" is the default when no temporary version was saved, so it never
						// overwrites the current version.
						if(!tmpver.equals("0")){
							SharedPreferences.Editor ed = PreferenceUtil.getDefaultEditor(context);
							ed.putString("currentversion", tmpver);
							ed.commit();
						}
						
						Message msg = new Message();
						msg.arg1 = 2;
						handler.sendMessage(msg);
					}
					
				} else if (software.getInfo().equals("fail")) {
					updateInfo.setText(getString(R.string.decompress_fail));
					finish();
				} else if (software.getInfo().equals("start")) {
					updateInfo.setText(getString(R.string.decompressing)
							+ software.getIndex() + ":" + software.getName());
					downloadProgress.setProgress(0);
				} else if (software.getInfo().equals("true")) {
					updateInfo.setText(getString(R.string.decompress_file)
							+ software.getIndex() + ":" + software.getName()
							+ getString(R.string.success));
				} else if (software.getInfo().equals("false")) {
					updateInfo.setText(getString(R.string.decompress_file)
							+ software.getIndex() + ":" + software.getName()
							+ getString(R.string.fail));
				}else if(software.getInfo().equals("filemember")){
					// "filemember" carries only a progress value for the bar, with no text change.
					downloadProgress.setProgress(software.getProgressSize());
				}
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Any configuration change, such as a rotation, forces landscape orientation again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

}
