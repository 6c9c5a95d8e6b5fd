/*
 * Background thread that unpacks each downloaded update archive from the update cache into the
 * app's data directory and reports progress through broadcasts. Archives are unpacked in list
 * order, and the loop stops at the first one that ZipUtils.unZip does not report as 0. The last
 * result code then selects, on the UI thread of MainActivity.context, one of four outcomes: a
 * retry dialog, a delete-and-recheck dialog, a storage dialog, or cleanup plus a success
 * broadcast. Retrying starts a fresh thread over the same list, since a Thread cannot be
 * restarted.
 */
package com.prirotor.shenmo.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

import com.sylavik.coi.R;
import com.prirotor.shenmo.MainActivity;
import com.prirotor.shenmo.util.LogUtil;

import java.util.ArrayList;

public class DecompressingFile extends Thread {
	private ArrayList<SoftwareInfo> infoList;
	private Context context;
	
	public DecompressingFile(ArrayList<SoftwareInfo> infoList, Context context) {
		this.infoList = infoList;
		this.context = context;
	}
	
	@Override
	public void run() {
		try {
			int i;
			
			// Unavailable external storage jumps straight to the catch block, which offers the
			// same retry dialog as a failed unpack.
			if(!MemoryStatusUtil.externalMemoryAvailable()){
				throw new Exception();//sdcard卡不可用，直接跳到catch中提示重新解压
			}
			
			MainActivity.context.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(MainActivity.context, R.string.decompressing_and_dont_mv_sd_card, Toast.LENGTH_SHORT).show();
				}
			});
			ApplicationInfo appInfo = context.getApplicationInfo();
			
			LogUtil.LogDebug("appInfo.dataDir = "+appInfo.dataDir);
			String outFileName = appInfo.dataDir;
			ZipUtils zip = new ZipUtils(context);
			// An empty list leaves this at 0, so the run goes straight to deleting the update
			// cache and broadcasting success.
			int success = 0;
			final int infoListSize = infoList.size();
			for(i=0; i<infoListSize; i++){
				String filename = infoList.get(i).getName();
				// For the second of three files this broadcasts index "2/3" with info "start",
				// then "true" or "false" after unZip.
				updateProgress((i+1)+"/"+infoListSize, filename, "start");
				success = zip.unZip(Api.getUpdateDir(context)+filename, outFileName);
				if(success == 0){
					updateProgress((i+1)+"/"+infoListSize, infoList.get(i).getName(), "true");
				}else{
					updateProgress((i+1)+"/"+infoListSize, infoList.get(i).getName(), "false");
					break;
				}
				try {
					// An interruption only prints the trace, and the loop carries on with the next
					// archive.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(success == 1){//解压失败，重新解压
				MainActivity.context.runOnUiThread(new Runnable() {
					public void run() {
						new AlertDialog.Builder(MainActivity.context).setTitle(R.string.decompress_title)
						.setMessage(R.string.decompress_msg)
						.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								DecompressingFile decompressingFile = new DecompressingFile(infoList, MainActivity.context);
								decompressingFile.start();
							}
						}).setNeutralButton(R.string.NO, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Declining a retry broadcasts "fail", and nothing further runs in
								// this class.
								updateProgress("", "", "fail");
							}
						}).show();
					}
				});
			}else if(success == 2){//解压文件不存在，重新下载资源文件并解压
				MainActivity.context.runOnUiThread(new Runnable() {
					public void run() {
						new AlertDialog.Builder(MainActivity.context).setTitle(R.string.decompress_title)
						.setMessage(R.string.error_file_not_exists)
						.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								//删除资源文件
								deleUpdateFiles();
								//重新检查版本并下载解压文件
								new VersionCheck(MainActivity.context).startVersionCheck();
							}
						}).setNeutralButton(R.string.NO, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								updateProgress("", "", "fail");
							}
						}).show();
					}
				});	
			}else if(success == 3){//存储空间不够
				MainActivity.context.runOnUiThread(new Runnable() {
					public void run() {
						new AlertDialog.Builder(MainActivity.context).setTitle(R.string.SDCARD_tips_title)
						.setMessage(R.string.error_not_enough_storage)
						.setPositiveButton(R.string.commit, new DialogInterface.OnClickListener() {
							// Unlike the missing-file case, the update cache is kept when checking
							// again.
							public void onClick(DialogInterface dialog, int whichButton) {
								new VersionCheck(MainActivity.context).startVersionCheck();
							}
						}).show();
					}
				});		
			}else{//success==0	解压成功				
				//解压成功删除升级文件
				deleUpdateFiles();
				// Final broadcasts carry an empty index and name, with only the info "success" or
				// "fail" set.
				updateProgress("", "", "success");	
			}
		}catch (Exception e) {
			e.printStackTrace();
			MainActivity.context.runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(MainActivity.context).setTitle(R.string.decompress_title)
					.setMessage(R.string.decompress_msg)
					.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							DecompressingFile decompressingFile = new DecompressingFile(infoList, MainActivity.context);
							decompressingFile.start();
						}
					}).setNeutralButton(R.string.NO, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							updateProgress("", "", "fail");
						}
					}).show();
				}
			});
		}
	}
	
	/*
	 * 删除升级缓存目录
	 */
	public void deleUpdateFiles(){
		LogUtil.LogVerbose("deleUpdateFiles= start!");
		FileUtil.delFolder(Api.getUpdateDir(context));
		LogUtil.LogVerbose("deleUpdateFiles= end!");
	}
	
	/**
	 * 通知主显示程序发更新包下载或解压进度
	 * @param index			对应文件的的索引号，如“１/１”
	 * @param name			解压的文件名
	 * @param info			解压成功、失败或正在进行(进度)
	 */
	public void updateProgress(String index, String name, String info){
		// Each call packs index, name and info into a new SoftwareInfo under the extra key
		// "software". Receivers registered for DECOMPRESSDATAACTION read the progress from it.
		Intent intent = new Intent(Api.DECOMPRESSDATAACTION);
		SoftwareInfo software = new SoftwareInfo();
		software.setIndex(index);
		software.setName(name);
		software.setInfo(info);
		intent.putExtra("software", software);
		context.sendBroadcast(intent);
	}
}
