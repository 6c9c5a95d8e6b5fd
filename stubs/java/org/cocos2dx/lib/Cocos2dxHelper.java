/*
 * Stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxHelper: nativePlatformInvokeScript
 * stands in for the game script. It logs each call it gets (android.util.Log and System.out) and
 * keeps it in `received`, so a run shows what the script received.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxHelper {
	private static final String TAG = "Cocos2dxHelper";

	/** Every call the game script received, oldest first. */
	public static final List<Call> received = new CopyOnWriteArrayList<Call>();

	public static class Call {
		public final int cmd;
		public final String param1;
		public final String param2;

		Call(int cmd, String param1, String param2) {
			this.cmd = cmd;
			this.param1 = param1;
			this.param2 = param2;
		}

		@Override
		public String toString() {
			return cmd + " " + param1 + " " + param2;
		}
	}

	public static void nativePlatformInvokeScript(int cmd, String param1, String param2) {
		Call call = new Call(cmd, param1, param2);
		received.add(call);
		Log.i(TAG, "script received: " + call);
		System.out.println("[game script] received " + call);
	}
}
