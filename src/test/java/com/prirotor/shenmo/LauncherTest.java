/*
 * Drives the launcher end to end under Robolectric. Each test writes the notice, patch list or
 * patch files for the server, starts MainActivity through launch, then polls with Host.waitFor for
 * dialogs, status texts or started intents before checking preferences, files on disk and the
 * requests the server saw. setUp clears the URLs that Configs keeps between tests and gives the
 * shadowed storage room; tests that need other storage, preferences or configs set them before
 * launching. The helpers at the end build notice JSON, dates relative to now and in-memory zip
 * archives.
 */
package com.prirotor.shenmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prirotor.shenmo.update.Api;
import com.prirotor.shenmo.update.Configs;
import com.prirotor.shenmo.update.DownloadDataTask;
import com.prirotor.shenmo.update.NoticeJSON;
import com.prirotor.shenmo.update.SoftwareInfo;
import com.prirotor.shenmo.update.ZipUtils;
import com.prirotor.shenmo.util.PreferenceUtil;
import com.sylavik.coi.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testhost.Host;

/** The launcher flow: MainActivity as Android starts it, through the update server to GameActivity. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/**
	 * Head of the patch list YAML; tests append " none" for no patches, or item lines for each
	 * version.
	 */
	private static final String LIST = "version: '1.0'\nitems:";
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@Before
	public void setUp() {
		server = Host.server();
		// what an earlier launch in this JVM read stays in Configs: only this launch's reading counts
		Configs.setNoticeurl("");
		Configs.setUpdateURL("");
		Configs.setUpdateURL2("");
		// Card mounted with 1000 MB free inside the phone and on the card, the storage that every
		// other launch runs with.
		storage(Environment.MEDIA_MOUNTED, 1000, 1000);
	}

	@Test
	public void launchReadsTheConfigsShowsTheLogosAndStartsTheGameWithTheSdk() {
		// The only current notice window ended yesterday, and a patch list with no items leaves
		// the version at 1.0.
		Host.write("notice.json", notice("0", when(-2), when(-1)));
		Host.write("update/patchs.yml", LIST + " none\n");
		Host.write("mobile/sdkApi/getGameNotice", "{\"result\":\"1\",\"msg\":\"\",\"data\":{\"title\":\"Welcome\","
				+ "\"content\":\"<b>Server 3 opens today</b>\",\"leftBtnText\":\"Close\",\"rightBtnText\":\"More\","
				+ "\"isMarketUrl\":0,\"url\":\"\"}}");
		final MainActivity main = launch().get();
		Intent game = waitForGame(main);
		assertEquals("1.0", prefs().getString("currentversion", null));
		// getDisplayedChild() == 2 is the flipper's third child, counted from zero, and it must
		// show the yihan_logo resource.
		Host.waitFor("the second logo", new Callable<Boolean>() {
			public Boolean call() {
				ImageView logo = (ImageView) main.findViewById(R.id.imageView_logo);
				return ((ViewFlipper) main.findViewById(R.id.ViewFlipper)).getDisplayedChild() == 2
						&& shadowOf(logo.getDrawable()).getCreatedFromResId() == R.drawable.yihan_logo;
			}
		});

		// Starts the game with the Intent the launcher sent; by then the launcher must already be
		// finishing.
		Robolectric.buildActivity(GameActivity.class, game).setup();
		assertTrue(main.isFinishing());
		// The game notice comes from the getGameNotice response; the content assert below shows
		// the HTML body rendered as plain text, with the tags gone.
		Host.waitFor("the game notice", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(com.sylavik.sdk.R.id.tvTitle) != null;
			}
		});
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("Welcome", text(tip, com.sylavik.sdk.R.id.tvTitle));
		assertEquals("Server 3 opens today", text(tip, com.sylavik.sdk.R.id.tvContent));
		assertEquals("1001", server.lastParams("/mobile/sdkApi/getGameNotice").get("gameID"));
	}

	@Test
	public void aNoticeInItsWindowIsShownAndAForceUpdateKeepsTheGameFromStarting() throws Exception {
		// A forced notice shown from yesterday to tomorrow is current, while the older entry in
		// the file is long past.
		Host.write("notice.json", notice("1", when(-1), when(1)));
		Host.write("update/patchs.yml", LIST + " none\n");
		launch();
		AlertDialog notice = waitForDialog("Version 1.1 is out");
		assertEquals("Update", shadowOf(notice).getTitle());
		assertEquals("no cancel on a force update", View.GONE, notice.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// The positive button opens the notice's downloadUrl with ACTION_VIEW.
		click(notice, DialogInterface.BUTTON_POSITIVE);
		Host.waitFor("the store page", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://127.0.0.1:18765/apk", store.getDataString());
		// Half a second plus an idle main looper gives any later step time to run, so the nulls
		// below show that it never started.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("no version check after a force update", server.lastParams("/update/patchs.yml"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void twoPatchesAreDownloadedResumedUnzippedAndTheVersionAdvances() throws Exception {
		byte[] p1 = zip("assets/a.txt", "one", "sdcard/assets/s.txt", "to the SD side");
		byte[] p2 = zip("assets/a.txt", "two", "assets/b.txt", "bee");
		// The byte count the earlier run kept; a 300-byte p1 would keep 150.
		int half = p1.length / 2;
		// an earlier run stopped after half of p1 (its size kept under its url); the server's first half
		// is blank, so only a download that resumes with Range gives a zip that unpacks
		byte[] served = p1.clone();
		// Blanking the served first half means a download that started over would write zeros
		// there.
		Arrays.fill(served, 0, half, (byte) 0);
		Host.write("update/p1.zip", served);
		Host.write("update/p2.zip", p2);
		// Two versions with one package each; the sizes match the real zips and also appear in the
		// part file's name.
		Host.write("update/patchs.yml", LIST + "\n  - '1.1': [ {url: 'http://127.0.0.1:18765/update/p1.zip', size: "
				+ p1.length + ", md5: x} ]\n  - '1.2': [ {url: 'http://127.0.0.1:18765/update/p2.zip', size: "
				+ p2.length + ", md5: y} ]\n");
		Host.write("notice.json", "{}");
		// The package's lastUpdateTime equals the saved lastupdatetime, so this launch follows the
		// earlier run with no reinstall between them.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime = 1000;
		prefs().edit().putLong("lastupdatetime", 1000).putLong("http://127.0.0.1:18765/update/p1.zip", half).commit();
		// The partial file is named after the package plus its full size, inside the update
		// directory.
		File part = new File(Api.getUpdateDir(app), "p1.zip#" + p1.length);
		part.getParentFile().mkdirs();
		Files.write(part.toPath(), Arrays.copyOf(p1, half));

		MainActivity main = launch().get();
		waitForGame(main);
		// Entries under sdcard/ land under the SD card path joined with the data dir; all other
		// entries land in the data dir itself.
		String data = app.getApplicationInfo().dataDir;
		assertEquals("two", read(new File(data, "assets/a.txt")));
		assertEquals("bee", read(new File(data, "assets/b.txt")));
		assertEquals("to the SD side", read(new File(Api.SDCARD_PATH + "/" + data + "/assets/s.txt")));
		assertEquals("1.2", prefs().getString("currentversion", null));
		// The update directory is removed once both patches are applied.
		assertFalse(new File(Api.getUpdateDir(app)).exists());
	}

	@Test
	public void backAsksBeforeQuittingTheLauncherAndTheGame() {
		Host.write("notice.json", notice("1", when(-1), when(1))); // the launcher stays at a force update
		ActivityController<MainActivity> c = launch();
		MainActivity main = c.get();
		waitForDialog("Version 1.1 is out");
		// The first back asks to quit; the negative button keeps the launcher, and a second back
		// confirmed with positive finishes it.
		back(main);
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.quitMsg), shadowOf(quit).getMessage());
		click(quit, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		back(main);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		// The launcher is torn down before a GameActivity is built on its own.
		c.pause().stop().destroy();

		// The game's back key also asks first, this time with quitTitle as the dialog title.
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		back(game);
		quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.quitTitle), shadowOf(quit).getTitle());
		assertFalse(game.isFinishing());
		click(quit, DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void aConfigOnTheSdCardKeepsAUrlWithAnEscapedAmpersand() throws Exception {
		// Same lastUpdateTime and saved value as in the resume test, with configs.xml placed on
		// the SD card copy of the data dir.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime = 1000;
		prefs().edit().putLong("lastupdatetime", 1000).commit();
		File config = new File(Api.SDCARD_PATH + app.getApplicationInfo().dataDir + "/assets/configs.xml");
		config.getParentFile().mkdirs();
		Files.write(config.toPath(), "<config><updateurl>http://127.0.0.1:18765/update/patchs.yml?a=1&amp;b=2</updateurl></config>"
				.getBytes("UTF-8"));
		// The XML parser turns &amp; back into one &, which the assert checks.
		MainActivity.getPlatformInfo(app, 1);
		assertEquals("http://127.0.0.1:18765/update/patchs.yml?a=1&b=2", Configs.getUpdateURL());
	}

	// ---- error paths ----

	@Test
	public void anUnreachableUpdateServerStillStartsTheGame() throws Exception {
		// The notice is empty and no patch list is written for this launch.
		Host.write("notice.json", "{}");
		final MainActivity main = launch().get();
		Host.waitFor("checkUpdate_fail", new Callable<Boolean>() {
			public Boolean call() {
				return app.getString(R.string.checkUpdate_fail).equals(text(main, R.id.textView_updateinfo));
			}
		});
		waitForGame(main);
		assertNull("the failed check goes no further", prefs().getString("currentversion", null));
		// No dialog was raised on the way to the game.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aFailedDownloadAsksToRetryAndABrokenZipStopsTheLauncher() {
		Host.write("notice.json", "{}");
		// size 9 matches the 9 bytes of "not a zip" written later.
		Host.write("update/patchs.yml", LIST + "\n  - '1.1': [ {url: 'http://127.0.0.1:18765/update/p1.zip', size: 9, md5: x} ]\n");
		final MainActivity main = launch().get();
		// No package file exists yet, so the first download fails and asks to retry.
		AlertDialog retry = waitForDialog(app.getString(R.string.update_msg));
		// Written only now, so the retry downloads a body that does not unzip.
		Host.write("update/p1.zip", "not a zip");
		click(retry, DialogInterface.BUTTON_POSITIVE);
		AlertDialog unzip = waitForDialog(app.getString(R.string.decompress_msg));
		// The neutral button on the unzip failure dialog closes the launcher.
		click(unzip, DialogInterface.BUTTON_NEUTRAL);
		Host.waitFor("the launcher to close", new Callable<Boolean>() {
			public Boolean call() {
				return main.isFinishing();
			}
		});
		assertEquals(app.getString(R.string.decompress_fail), text(main, R.id.textView_updateinfo));
		// The version stays at 1.0 and no game is started.
		assertEquals("1.0", prefs().getString("currentversion", null));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void lowStorageAndMissingSdCardShowTheirDialogs() {
		Host.write("notice.json", "{}");
		Host.write("update/patchs.yml", LIST + " none\n");
		// Card removed: a toast, then the SDCARD_tips3 dialog, whose positive button finishes the
		// launcher.
		storage(Environment.MEDIA_REMOVED, 1000, 1000);
		ActivityController<MainActivity> c = launch();
		assertEquals(app.getString(R.string.error_sdcard_removed), ShadowToast.getTextOfLatestToast());
		click(waitForDialog(app.getString(R.string.SDCARD_tips3)), DialogInterface.BUTTON_POSITIVE);
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();

		// Card mounted but only 1 MB free on it shows SDCARD_tips.
		storage(Environment.MEDIA_MOUNTED, 1000, 1);
		c = launch();
		waitForDialog(app.getString(R.string.SDCARD_tips));
		c.pause().stop().destroy();

		// Only 1 MB free inside the phone shows SDCARD_tips2; confirming it still reaches the
		// game.
		storage(Environment.MEDIA_MOUNTED, 1, 1000);
		MainActivity main = launch().get();
		click(waitForDialog(app.getString(R.string.SDCARD_tips2)), DialogInterface.BUTTON_POSITIVE);
		waitForGame(main);
	}

	@Test
	public void aMissingNoticeAddressStillLetsTheLaunchGoOn() {
		// With a null notice address, the check still broadcasts a result whose info is "goon" and
		// shows a toast about the missing config.
		new NoticeJSON(Robolectric.buildActivity(Activity.class).setup().get(), null).checkNoticeAsync();
		Host.waitFor("the notice check's result", new Callable<Boolean>() {
			public Boolean call() {
				for (Intent i : shadowOf(app).getBroadcastIntents())
					if (i.getAction().equals("com.prirotor.shenmo.update.checknotice"))
						return "goon".equals(((SoftwareInfo) i.getSerializableExtra("software")).getInfo());
				return false;
			}
		});
		assertEquals("BUG:noticeurl configs missed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCancelledDownloadFetchesNoFurtherPackage() throws Exception {
		Host.write("update/p1.zip", zip("assets/a.txt", "one"));
		Host.write("update/p2.zip", zip("assets/b.txt", "two"));
		MainActivity.context = Robolectric.buildActivity(Activity.class).get();
		final ArrayList<SoftwareInfo> list = new ArrayList<SoftwareInfo>();
		for (String name : new String[] { "p1.zip", "p2.zip" }) {
			SoftwareInfo info = new SoftwareInfo();
			info.setDownloadUrl("http://127.0.0.1:18765/update/" + name);
			info.setName(name);
			list.add(info);
		}
		// cancel(false) does not interrupt the running p1 download but marks the task cancelled,
		// after which it must not request p2.
		final DownloadDataTask task = new DownloadDataTask(app, app) {
			@Override
			public void updateProgress(String index, long currentSize, String name, String info) {
				if (info.equals("start"))
					cancel(false); // the user quits while p1 downloads
				super.updateProgress(index, currentSize, name, info);
			}
		};
		task.execute(list);
		Host.waitFor("the cancelled task to end", new Callable<Boolean>() {
			public Boolean call() {
				return task.getStatus() == AsyncTask.Status.FINISHED;
			}
		});
		// p1 was requested before the cancel took effect.
		assertNotNull(server.lastParams("/update/p1.zip"));
		assertNull("nothing more after the cancel", server.lastParams("/update/p2.zip"));
	}

	@Test
	public void unZipLetsGoOfTheArchiveAndAFailedZipKeepsNoArchive() throws Exception {
		// Canonical path, so it compares equal to the /proc/self/fd link targets below.
		File dir = Files.createTempDirectory("zip").toFile().getCanonicalFile();
		File patch = new File(dir, "p.zip");
		Files.write(patch.toPath(), zip("assets/a.txt", "one"));
		ZipUtils utils = new ZipUtils(app);
		// unZip returns 0 here for a good archive.
		assertEquals(0, utils.unZip(patch.getPath(), dir + "/out"));
		assertEquals("one", read(new File(dir, "out/assets/a.txt")));
		// Each open descriptor in /proc/self/fd links to its file, so a match would mean the
		// archive was left open; this check works only on Linux.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse("the archive is still open", patch.equals(fd.getCanonicalFile()));
		// a file that cannot be read (a link to nothing) stops the zip: no archive without it
		Files.createSymbolicLink(new File(dir, "out/assets/gone").toPath(), new File(dir, "nothing").toPath());
		utils.zip(dir + "/out", dir + "/out.zip");
		// The link inside out makes the zip fail, and no out.zip may be left behind.
		assertFalse(new File(dir, "out.zip").exists());
	}

	// ---- helpers ----

	/** Android's storage: the SD card's state, free MB inside the phone and on the card. */
	private static void storage(String state, int internalMb, int externalMb) {
		ShadowEnvironment.setExternalStorageState(state);
		// Shadow StatFs counts 4 KB blocks, 256 per MB, so 1000 MB registers 256000 total, free
		// and available blocks.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), internalMb * 256, internalMb * 256, internalMb * 256);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), externalMb * 256, externalMb * 256,
				externalMb * 256);
	}

	private ActivityController<MainActivity> launch() {
		// Reset so that getLatestAlertDialog sees only dialogs from this launch.
		ShadowAlertDialog.reset();
		// setup runs the Activity through create, start, resume and visible.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Waits until this launcher has started the game; gives the Intent it started. */
	private Intent waitForGame(final MainActivity main) {
		Host.waitFor("GameActivity", new Callable<Boolean>() {
			public Boolean call() {
				// init_success in the status text is the sign that the launcher has started the
				// game.
				return app.getString(R.string.init_success).equals(text(main, R.id.textView_updateinfo));
			}
		});
		// getNextStartedActivity consumes the intent, so a later call returns the next one or
		// null.
		Intent game = shadowOf(app).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		return game;
	}

	/** Waits for a showing dialog with this message. */
	private static AlertDialog waitForDialog(final String message) {
		Host.waitFor(message, new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// The message is a CharSequence; toString lets it compare with the plain string.
				return d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString());
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int which) {
		// Idling the main looper runs whatever the click posted before the caller checks.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SharedPreferences prefs() {
		return PreferenceUtil.getDefaultSharedPreferences(app);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	private static String when(int days) {
		// days * 86400000L uses long arithmetic; -1 gives this time yesterday, written to the
		// minute like the dates in the notice file.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + days * 86400000L));
	}

	/** The notice file: an old notice, then "Update" shown from..to. */
	private static String notice(String force, String from, String to) {
		// A single entry under the key 1.0.ggplay; force is put in as the forceUpdate string "0"
		// or "1".
		return "{\"1.0.ggplay\":{\"downloadUrl\":\"http://127.0.0.1:18765/apk\",\"forceUpdate\":\"" + force
				+ "\",\"commitButton\":\"\",\"cancelButton\":\"\",\"notices\":["
				+ "{\"date-from\":\"2001-01-01 00:00\",\"date-end\":\"2001-02-01 00:00\",\"noticetitle\":\"Old\",\"notice\":\"over\"},"
				+ "{\"date-from\":\"" + from + "\",\"date-end\":\"" + to + "\",\"noticetitle\":\"Update\",\"notice\":\"Version 1.1 is out\"}]}}";
	}

	/**
	 * Arguments alternate entry name and text; an odd count throws ArrayIndexOutOfBoundsException
	 * on the missing text.
	 */
	private static byte[] zip(String... nameThenText) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		for (int i = 0; i < nameThenText.length; i += 2) {
			out.putNextEntry(new ZipEntry(nameThenText[i]));
			out.write(nameThenText[i + 1].getBytes("UTF-8"));
		}
		// close finishes the last entry and writes the central directory; the bytes are not a
		// readable zip without it.
		out.close();
		return bytes.toByteArray();
	}
}
