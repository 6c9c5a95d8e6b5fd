/*
 * Stand-in for unnamed.AppInfoResolver, a helper library that can't be had here: a small working
 * replacement that finds the ApplicationInfo of a running process through ActivityManager (the
 * process's packages) and PackageManager; null when unknown.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class AppInfoResolver {
	private final Context context;

	public AppInfoResolver(Context context) {
		this.context = context;
	}

	public ApplicationInfo getApplicationInfo(String processName) {
		if (processName == null) {
			return null;
		}
		// 进程名默认即包名; "包名:xxx" 为同一应用的其他进程
		String packageName = processName.split(":")[0];
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (processName.equals(info.processName) && info.pkgList != null && info.pkgList.length > 0) {
					packageName = info.pkgList[0];
					break;
				}
			}
		}
		try {
			return context.getPackageManager().getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
