/*
 * Runs on the IntentService worker thread, which takes queued intents one at a time, while cancel
 * marks are set on the main thread in onStartCommand; the synchronized set is the only state the
 * two threads share. onHandleIntent checks the extras and passes a request to download, which
 * connects, checks status and content type, streams into the .part file while watching for a
 * cancel mark, then renames. Every outcome leaves through one of the broadcast helpers, built by
 * result so all carry the same URL and path.
 */
package com.CyleRia.RashidElMajid;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Downloads FROM_URI into TO_PATH, one request after the other. The data goes to TO_PATH + ".part"
 * and is renamed when complete, so TO_PATH only ever holds a whole file; without OVERWRITE an
 * existing TO_PATH counts as downloaded. Broadcasts DOWNLOADING (with PROGRESS in percent, -1 when
 * the length is unknown) as the data arrives, then DOWNLOADED, CANCELLED or ERROR (ERROR_MESSAGE),
 * each with FROM_URI and TO_PATH. The CANCEL action stops the running download of FROM_URI.
 */
public class FileDownloader extends IntentService {
	static final String ACTION_CANCEL = "com.CyleRia.RashidElMajid.FileDownloader.action.CANCEL";
	/**
	 * Without timeouts a stalled server would hold the single worker thread, and with it every
	 * queued download.
	 */
	private static final int CONNECT_TIMEOUT_MILLIS = 15000;
	private static final int READ_TIMEOUT_MILLIS = 30000;
	/**
	 * URLs to stop: added when a CANCEL arrives, checked between reads, removed when that CANCEL
	 * reaches the queue.
	 */
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The mark is set here, on arrival, because the queued CANCEL intent itself only runs after
		// the download it is meant to stop.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// A cancel matches by URL only, so every queued or running download of that URL is
			// stopped until the mark is removed.
			String url = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FROM_URI");
			if (url != null) cancelled.add(url);
		}
		// CANCEL is still queued here, so its own onHandleIntent run later clears the mark.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		String url = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FROM_URI");
		if (ACTION_CANCEL.equals(intent.getAction())) {
			// Every request queued before the cancel has run, so the mark must not stop a later one.
			if (url != null) cancelled.remove(url);
			return;
		}
		String toPath = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.TO_PATH");
		// Missing or empty extras end with an ERROR whose url or path may be null.
		if (url == null || url.length() == 0 || toPath == null || toPath.length() == 0) {
			broadcastError(url, toPath, "No source or target");
			return;
		}
		download(url, toPath, intent.getStringExtra("com.CyleRia.RashidElMajid.extra.ACCEPT_HEADER"),
				intent.getStringArrayListExtra("com.CyleRia.RashidElMajid.extra.UNACCEPTABLE_MIME_TYPES"),
				intent.getBooleanExtra("com.CyleRia.RashidElMajid.extra.OVERWRITE", false),
				intent.getBooleanExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false));
	}

	private void download(String url, String toPath, String accept, ArrayList<String> unacceptable,
			boolean overwrite, boolean autoplay) {
		File target = new File(toPath);
		// Without OVERWRITE an existing file goes straight to DOWNLOADED with AUTOPLAY passed on,
		// and no connection is made.
		if (!overwrite && target.exists()) {
			broadcastDownloaded(url, toPath, autoplay);
			return;
		}
		// A cancel that arrived while this request waited in the queue stops it before it
		// connects.
		if (cancelled.contains(url)) {
			broadcastCancelled(url, toPath);
			return;
		}
		File temp = new File(toPath + ".part");
		URLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			File dir = target.getParentFile();
			// Missing parent folders are made; a failure here shows up later when the .part file
			// cannot be opened.
			if (dir != null) dir.mkdirs();
			connection = new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
			connection.setReadTimeout(READ_TIMEOUT_MILLIS);
			// An empty ACCEPT_HEADER leaves the connection's default Accept.
			if (accept != null && accept.length() > 0) connection.setRequestProperty("Accept", accept);
			if (connection instanceof HttpURLConnection) {
				HttpURLConnection http = (HttpURLConnection) connection;
				// getResponseCode sends the request; any status but 200, even 204 or 206, ends as
				// an error such as "HTTP 404 Not Found".
				int code = http.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					broadcastError(url, toPath, "HTTP " + code + " " + http.getResponseMessage());
					return;
				}
			}
			String type = connection.getContentType();
			// Types are refused by case-insensitive prefix: refusing "text/" rejects "text/html;
			// charset=utf-8".
			if (type != null && unacceptable != null) {
				String lower = type.toLowerCase(Locale.US);
				for (String refused : unacceptable) {
					if (lower.startsWith(refused.toLowerCase(Locale.US))) {
						broadcastError(url, toPath, "Unacceptable content type " + type);
						return;
					}
				}
			}
			// getContentLength gives -1 when the length is unknown or too big for an int, and
			// progress is then -1 throughout.
			long length = connection.getContentLength();
			int percent = (length > 0) ? 0 : -1;
			// A first DOWNLOADING goes out before any data, with 0 or -1.
			broadcastDownloading(url, toPath, percent);
			in = connection.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			long done = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				// The mark is checked before each write, so a cancel stops within one 8 KB buffer;
				// the partial file is removed and nothing is renamed.
				if (cancelled.contains(url)) {
					out.close();
					out = null;
					temp.delete();
					broadcastCancelled(url, toPath);
					return;
				}
				out.write(buffer, 0, n);
				done += n;
				if (length > 0) {
					// Sent only when the whole percent changes: 5,000 of 20,000 bytes gives 25;
					// done * 100 is computed in long, so large files do not overflow.
					int now = (int) (done * 100 / length);
					if (now != percent) {
						percent = now;
						broadcastDownloading(url, toPath, percent);
					}
				}
			}
			// Closed before the checks and the rename so every byte is written; out is nulled so
			// the error and finally paths skip it.
			out.close();
			out = null;
			// A stream that ends early without an exception still fails, e.g. "Connection closed
			// after 4096 of 10000 bytes".
			if (length > 0 && done < length) throw new IOException("Connection closed after " + done + " of " + length + " bytes");
			// An old file is removed first because renameTo may not replace an existing target on
			// every file system.
			if (target.exists() && !target.delete()) throw new IOException("Cannot replace " + toPath);
			if (!temp.renameTo(target)) throw new IOException("Cannot rename " + temp.getPath());
			broadcastDownloaded(url, toPath, autoplay);
		} catch (IOException e) {
			// On any I/O failure the .part file is removed so a later try starts afresh, and the
			// message is the exception's toString.
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
				out = null;
			}
			temp.delete();
			broadcastError(url, toPath, e.toString());
		} finally {
			// Closes whatever an early return left open, such as the streams after a status or
			// type error or the input after a cancel, and drops the HTTP connection.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
		}
	}

	private Intent result(String action, String url, String toPath) {
		Intent intent = new Intent(action);
		// A receiver's intent filter must list CATEGORY_DEFAULT to match these broadcasts.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", url);
		intent.putExtra("com.CyleRia.RashidElMajid.extra.TO_PATH", toPath);
		return intent;
	}

	private void broadcastDownloading(String url, String toPath, int percent) {
		Intent intent = result("com.CyleRia.RashidElMajid.FileDownloader.broadcast.DOWNLOADING", url, toPath);
		intent.putExtra("com.CyleRia.RashidElMajid.extra.PROGRESS", percent);
		sendBroadcast(intent);
	}

	private void broadcastDownloaded(String url, String toPath, boolean autoplay) {
		Intent intent = result("com.CyleRia.RashidElMajid.FileDownloader.broadcast.DOWNLOADED", url, toPath);
		// AUTOPLAY comes back from the request so the receiver can decide whether to play the
		// finished file.
		intent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}

	private void broadcastCancelled(String url, String toPath) {
		sendBroadcast(result("com.CyleRia.RashidElMajid.FileDownloader.broadcast.CANCELLED", url, toPath));
	}

	private void broadcastError(String url, String toPath, String message) {
		Intent intent = result("com.CyleRia.RashidElMajid.FileDownloader.broadcast.ERROR", url, toPath);
		intent.putExtra("com.CyleRia.RashidElMajid.extra.ERROR_MESSAGE", message);
		sendBroadcast(intent);
	}
}
