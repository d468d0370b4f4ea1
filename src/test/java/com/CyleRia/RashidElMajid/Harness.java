/*
 * Stands in for the Android system so Robolectric tests can drive the app's screens. Each Harness
 * creates the player and cache services and registers their binders, so that any screen's
 * bindService receives those same instances. pump() then repeatedly idles the main looper, hands
 * queued started intents to the right service, and runs paused AsyncTask background work until
 * nothing is left. One loopback HTTP server serves the albums' playlist, track and status requests
 * for every harness in the JVM and records each request path. A test builds a Harness first, which
 * resets the server flag and request log, opens screens through open(), and calls pump() after
 * each action before it asserts.
 */
package com.CyleRia.RashidElMajid;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the part of the Android system for the tests: the app's services are created once, bound
 * services are handed to their clients, started intents are delivered to their services (an
 * IntentService handles each on a new instance, as the system's worker thread would), AsyncTasks
 * run their background work when asked, the
 * device is a phone with its external storage mounted, and every media source plays for ten seconds.
 */
final class Harness {
	/**
	 * The application of the running Robolectric environment; every system service, binding and
	 * broadcast the tests look at goes through it.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	final ShadowApplication shadowApp = shadowOf(app);
	/**
	 * The single player instance: bindService hands it out and pump() delivers its started intents
	 * to it, so tests read the playlist and playback state straight from it.
	 */
	final AudioService audioService;
	final AudioCacheService cacheService;
	private final ServiceController<AudioService> audioController;
	/** Runs the AsyncTasks' background work when pump() says so, as a worker thread would. */
	private final PausedExecutorService background = new PausedExecutorService();

	/** The local web server that the albums' track URLs name (http://localhost:8089/...). */
	static final String WEB = "http://localhost:8089";
	/**
	 * Every path the server has received, in order, including those answered with 404. It is
	 * static so the server's handler thread can append to it, and synchronized because the test
	 * thread reads its size at the same time. Each new Harness clears it, so tests count downloads
	 * from zero.
	 */
	static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** While set, the server answers 404 to everything. */
	static volatile boolean serverDown;
	/**
	 * Created once and never stopped, so later harnesses reuse the same port and handler.
	 */
	private static HttpServer server;

	/**
	 * The environment is set before the services are built, so their onCreate already sees mounted
	 * storage, a GSM phone, the paused executor and the ten-second media info.
	 */
	Harness() {
		serveWeb();
		// The static flags outlive a test in the same JVM, so they are reset here; otherwise a
		// test that took the server down would leave the next one getting 404s.
		serverDown = false;
		requests.clear();
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		// From here on AsyncTasks only queue their background work; it runs when pump() calls
		// runAll.
		ShadowPausedAsyncTask.overrideExecutor(background);
		// Every data source reports a duration of 10000 ms, which is why an 11-second idle of the
		// looper plays a track to its end.
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		audioController = Robolectric.buildService(AudioService.class).create();
		audioService = audioController.get();
		cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
		// Screens bind the player with several intents, and the cache service with a plain one.
		shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				audioService.onBind(new Intent(app, AudioService.class)));
		Intent cacheIntent = new Intent(app, AudioCacheService.class);
		shadowApp.setComponentNameAndServiceForBindServiceForIntent(cacheIntent,
				new ComponentName(app, AudioCacheService.class), cacheService.onBind(cacheIntent));
	}

	/**
	 * Serves, for every album, playlist.m3u (two entries: the file track3.ogg and the live stream
	 * /radio) and any trackN.ogg (the album's first asset), and the stream server's status page
	 * /7.html.
	 */
	private static synchronized void serveWeb() {
		// Static and synchronized, so the first harness starts the server and every later one
		// returns here.
		if (server != null) return;
		try {
			// If the port is already taken, creation fails and the AssertionError ends the test at
			// once instead of leaving it without a server.
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8089), 0);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		server.createContext("/", exchange -> {
			// For example, "/a/playlist.m3u".split("/") gives ["", "a", "playlist.m3u"]: length 3,
			// with the album in parts[1]. "/7.html" splits to length 2.
			String path = exchange.getRequestURI().getPath();
			// The path is recorded before serverDown is checked, so failed requests are counted as
			// well.
			requests.add(path);
			byte[] body = null;
			String[] parts = path.split("/");
			if (serverDown) {
				body = null;
			} else if (parts.length == 3 && parts[2].equals("playlist.m3u")) {
				body = ("#EXTM3U\n" + WEB + "/" + parts[1] + "/track3.ogg\n" + WEB + "/radio\n")
						.getBytes("UTF-8");
			} else if (path.equals("/7.html")) {
				body = "<html><body>3,1,5,100,2,128,Live song</body></html>".getBytes("UTF-8");
			} else if (parts.length == 3 && parts[2].endsWith(".ogg")) {
				// Whatever N is, the album's asset track1.ogg is served.
				try (InputStream in = RuntimeEnvironment.getApplication().getAssets()
						.open(parts[1] + "/track1.ogg")) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					// read returns -1 at the end of the stream, which ends the copy.
					for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
					body = out.toByteArray();
				} catch (IOException e) {
					// A missing asset turns into a 404.
					body = null;
				}
			}
			// A length of -1 tells HttpServer that no body follows, which fits the 404 case.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	<T extends Activity> ActivityController<T> open(Class<T> screen) {
		// setup() takes the screen through create, start and resume; pump() then lets its
		// bindings, started services and first tasks finish before the controller is returned.
		ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
		pump();
		return controller;
	}

	/** Delivers started intents and runs the main looper until nothing is left to do. */
	void pump() {
		// The loop stops after 50 rounds, so a service that keeps starting itself cannot hang the
		// test; pump then returns without error. The round number also serves as the startId.
		for (int round = 0; round < 50; round++) {
			// Idling first runs any posted messages that start services or queue tasks.
			ShadowLooper.idleMainLooper();
			Intent intent = shadowApp.getNextStartedService();
			if (intent == null) {
				// Finished background work may have posted results to the main looper, so the loop
				// goes round again.
				if (background.runAll() > 0) continue;
				// Runs the results that the background work posted. If they started no service,
				// the system is idle.
				ShadowLooper.idleMainLooper();
				if (shadowApp.peekNextStartedService() == null) return;
				continue;
			}
			String name = intent.getComponent().getClassName();
			// An intent without an action is ignored; one with an action goes to the shared cache
			// service below.
			if (intent.getAction() == null && name.equals(AudioCacheService.class.getName())) {
				// Robolectric records a bindService as a start too; the system would not start it.
				continue;
			} else if (name.equals(AudioService.class.getName())) {
				audioService.onStartCommand(intent, 0, round);
			} else if (name.equals(AudioCacheService.class.getName())) {
				cacheService.onStartCommand(intent, 0, round);
			} else {
				// Any other service gets a fresh instance for each intent.
				handle(name, intent);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void handle(String name, Intent intent) {
		try {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
			if (IntentService.class.isAssignableFrom(type)) {
				Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create()
						.handleIntent();
			} else {
				Robolectric.buildService(type, intent).create().startCommand(0, 1);
			}
		} catch (ClassNotFoundException e) {
			// An intent naming a class that does not exist fails the test.
			throw new AssertionError(e);
		}
	}
}
