package testhost;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.prirotor.shenmo.GameActivity;
import com.prirotor.shenmo.ios.Sdk;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.utils.SharedPreferencesHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The host's part in the tests: the stand-in server with a fresh folder per test, files for it,
 * and waiting for work that the code does on its own threads.
 */
public class Host {

	public static File dir;

	/** Starts (or re-points) the stand-in server at a new empty folder and forgets what it got. */
	public static StandInServer server() {
		try {
			dir = Files.createTempDirectory("standin").toFile();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		StandInServer server = StandInServer.start(dir);
		server.clear();
		Cocos2dxHelper.received.clear();
		return server;
	}

	/** Writes a file that the stand-in server serves at that path. */
	public static File write(String path, String content) {
		return write(path, content.getBytes(StandardCharsets.UTF_8));
	}

	public static File write(String path, byte[] content) {
		File file = new File(dir, path);
		file.getParentFile().mkdirs();
		try {
			Files.write(file.toPath(), content);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return file;
	}

	/** Runs the main looper until the condition holds; fails after 20 seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				Thread.sleep(20);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The last call the game script got with this command, or null. */
	public static Cocos2dxHelper.Call scriptGot(int cmd) {
		Cocos2dxHelper.Call last = null;
		for (Cocos2dxHelper.Call call : Cocos2dxHelper.received) {
			if (call.cmd == cmd) {
				last = call;
			}
		}
		return last;
	}

	/** Runs the main looper until the game script has got this command. */
	public static void waitScript(final int cmd) {
		waitFor("script " + cmd, new Callable<Boolean>() {
			public Boolean call() {
				return scriptGot(cmd) != null;
			}
		});
	}

	/** Runs the main looper until a toast with this text has shown. */
	public static void waitToast(final String text) {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** The game is up (GameActivity -> Sdk.initSDK registers the script's callbacks), no game notice. */
	public static GameActivity startGame() {
		write("mobile/sdkApi/getGameNotice", "{\"result\":\"0\",\"msg\":\"\",\"data\":{}}");
		return Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	/**
	 * Logs in through the SDK's own auto login (1111): a registered account, or a guest when name is null;
	 * then forgets what the script got. The user id.
	 */
	public static String login(Activity game, String name, String pwd) {
		SharedPreferencesHelper h = SharedPreferencesHelper.getInstance();
		if (name != null) {
			post("/api/register", "loginName=" + name + "&loginPwd=" + pwd);
			h.setRememberUserData(game, name);
			h.setRememberPwdData(game, pwd);
		}
		h.setUserType(game, name != null ? "NORMAL_TYPE" : "ANYNOMOUS_TYPE");
		h.setAutoLoginFlag(game, true);
		Sdk.scriptCallMe(1111, "", "");
		waitScript(1114);
		Cocos2dxHelper.received.clear();
		return UserInformation.getInstance().getUserId();
	}

	/** Runs the main looper until from has started an Activity of class cls; that Intent. */
	public static android.content.Intent started(final android.app.Activity from, final Class<?> cls) {
		final android.content.Intent[] found = new android.content.Intent[1];
		waitFor(cls.getSimpleName() + " started", new Callable<Boolean>() {
			public Boolean call() {
				for (android.content.Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null;) {
					if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
						found[0] = i;
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** A form POST to the stand-in server (e.g. "/api/register", "loginName=a&loginPwd=b"); its answer. */
	public static String post(String path, String form) {
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
					"http://127.0.0.1:" + StandInServer.PORT + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			byte[] answer = readAll(c.getInputStream());
			c.disconnect();
			return new String(answer, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static byte[] readAll(java.io.InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}
}
