package launch;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.prirotor.shenmo.ios.Sdk;

import testhost.Host;

/**
 * The README's start command: the host's part (Android's, here Robolectric's) in running the app.
 * Writes the stand-in server's folder (a notice file with no current notice, a patch list with no
 * patch, a game notice), starts the server, launches the launcher activity that the manifest names,
 * starts each activity the app asks for, and prints what each screen shows and each call that
 * reaches the game script, until GameActivity has initialised the SDK and shown the game notice.
 * Its name is not a test name, so the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Host.server();
		Host.write("notice.json", "{\"1.0\":{\"downloadUrl\":\"\",\"forceUpdate\":\"0\",\"commitButton\":\"\","
				+ "\"cancelButton\":\"\",\"notices\":[{\"date-from\":\"2001-01-01 00:00\",\"date-end\":\"2001-01-02 00:00\","
				+ "\"noticetitle\":\"Opening\",\"notice\":\"Welcome to the first server\"}]}}");
		Host.write("update/patchs.yml", "version: '1.0'\nitems: none\n");
		Host.write("mobile/sdkApi/getGameNotice", "{\"result\":\"1\",\"msg\":\"\",\"data\":{\"title\":\"Game notice\","
				+ "\"content\":\"Server <b>S3</b> opens today.\",\"leftBtnText\":\"Close\",\"rightBtnText\":\"OK\","
				+ "\"isMarketUrl\":0,\"url\":\"\"}}");
		// the phone: an SD card, 1 GB free inside and on the card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);

		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		assertTrue("the manifest names a launcher activity", found.size() > 0);
		main.setClassName(app, found.get(0).activityInfo.name);
		say("launcher activity from the manifest: " + found.get(0).activityInfo.name);

		Activity shown = start(main);
		String last = "";
		int calls = 0;
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				shown = start(next);
			}
			String screen = screen(shown);
			if (!screen.equals(last)) {
				say("screen " + shown.getClass().getSimpleName() + (shown.isFinishing() ? " (finishing)" : "") + ": " + screen);
				last = screen;
			}
			for (; calls < Cocos2dxHelper.received.size(); calls++) {
				say("game script got: " + Cocos2dxHelper.received.get(calls));
			}
			if (Sdk.uJoyInstance != null && screen.contains("Game notice")) {
				say("GameActivity is up, the SDK initialised, the game notice fetched from the stand-in");
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("the app did not reach GameActivity with the SDK initialised");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static Activity start(Intent intent) {
		say("starting " + intent);
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts and pictures visible on the activity and on its showing dialogs. */
	private static String screen(Activity activity) {
		List<String> parts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), parts);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				parts.add("| dialog:");
				collect(d.getWindow().getDecorView(), parts);
			}
		}
		return String.join(" ", parts);
	}

	private static void collect(View v, List<String> parts) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			parts.add("\"" + ((TextView) v).getText() + "\"");
		} else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			Drawable d = ((ImageView) v).getDrawable();
			int id = shadowOf(d).getCreatedFromResId();
			parts.add("[" + (id > 0 ? v.getResources().getResourceEntryName(id) : "picture") + "]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), parts);
			}
		}
	}

	private static final long T0 = System.currentTimeMillis();

	private static void say(String line) {
		System.out.println(String.format("[app %5.1fs] %s", (System.currentTimeMillis() - T0) / 1000.0, line));
	}
}
