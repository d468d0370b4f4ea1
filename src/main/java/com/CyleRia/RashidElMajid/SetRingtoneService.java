/*
 * Runs on IntentService's single worker thread, one intent at a time. onHandleIntent reads the
 * item, asset folder and type, and copyToExternalStorage writes the track's bytes into that type's
 * public folder. insertIntoMediaStore then finds or creates the MediaStore row, and
 * RingtoneManager makes that row's URI the default. Every failure, a missing item included, gives
 * one BROADCAST_ERROR with a localised message; success sends BROADCAST_RINGTONE_SET. Toasts go
 * through the main-thread handler made in onCreate, and broadcasts are limited to this app's
 * package.
 */
package com.CyleRia.RashidElMajid;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sets a track as the ringtone, notification sound or alarm sound: copies it to the matching
 * public folder of the external storage, enters it in the MediaStore and makes it the default.
 * The result is broadcast (RINGTONE_SET or ERROR) and shown as a toast.
 */
public class SetRingtoneService extends IntentService {
	/**
	 * Every extra and action name shares this prefix, so it cannot clash with other apps' names in
	 * the same intent space.
	 */
	private static final String PREFIX = "com.CyleRia.RashidElMajid.SetRingtoneService.";

	static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
	static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
	static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
	static final String EXTRA_ERROR_MESSAGE = PREFIX + "ERROR_MESSAGE";
	static final String BROADCAST_RINGTONE_SET = PREFIX + "RINGTONE_SET";
	static final String BROADCAST_ERROR = PREFIX + "ERROR";

	/**
	 * Used for both the connect timeout and the read timeout of a URL download, so each step may
	 * take up to 15 s.
	 */
	private static final int TIMEOUT_MILLIS = 15000;

	/**
	 * Made in onCreate, before any intent is handled, so toast() can always post to it.
	 */
	private Handler mainHandler;

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mainHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent == null)
			return;
		final AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		final String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		// A missing type extra means TYPE_RINGTONE. typeName labels every type other than alarm or
		// notification as a ringtone.
		final int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		final String typeName = getString(type == RingtoneManager.TYPE_ALARM ? R.string.alarm_sound
				: type == RingtoneManager.TYPE_NOTIFICATION ? R.string.notification_sound : R.string.ringtone);

		if (item == null) {
			// With no item there is nothing to copy, so the error is reported without touching
			// storage.
			reportError(type, getString(R.string.unable_to_set, typeName));
		} else {
			try {
				// The order matters: the file must exist before its MediaStore row, and the row's
				// URI must exist before it can become the default.
				final File file = copyToExternalStorage(item, folder, type);
				final Uri uri = insertIntoMediaStore(file, item, type);

				// Only this type's default changes; the other two sound defaults are left as they
				// were.
				RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);

				final Intent result = new Intent(BROADCAST_RINGTONE_SET);
				result.putExtra(EXTRA_RINGTONE_TYPE, type);
				send(result);
				toast(getString(R.string.sound_set_to, typeName, item.getTitle()));
			} catch (final IOException e) {
				// Copy and MediaStore failures, including "Cannot create" and "MediaStore
				// refused", give the same message as a missing item.
				reportError(type, getString(R.string.unable_to_set, typeName));
			} catch (final RuntimeException e) {
				// SecurityException without the right to change settings, or a refused insert
				reportError(type, getString(R.string.unable_to_set, typeName));
			}
		}
	}

	/** Copies the asset, file or URL into Ringtones, Notifications or Alarms. */
	private File copyToExternalStorage(final AudioItem item, final String folder, final int type) throws IOException {
		// Alarm and notification types get their own folders; any other type, TYPE_RINGTONE
		// included, goes to Ringtones.
		final File directory = Environment.getExternalStoragePublicDirectory(type == RingtoneManager.TYPE_ALARM
				? Environment.DIRECTORY_ALARMS : type == RingtoneManager.TYPE_NOTIFICATION
				? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES);

		// The folder must exist before FileOutputStream creates the file in it; a failed mkdirs
		// becomes an IOException.
		if (!directory.isDirectory() && !directory.mkdirs())
			throw new IOException("Cannot create " + directory);

		final String source = item.getUri();
		String name = source;
		final int query = name.indexOf('?');

		if (query >= 0)
			name = name.substring(0, query);
		name = name.substring(name.lastIndexOf('/') + 1);
		if (name.length() == 0)
			name = item.getTitle() + ".mp3";

		// A file with the same name is overwritten, so setting the same track twice reuses one
		// file and one MediaStore row.
		final File file = new File(directory, name);
		InputStream in;
		HttpURLConnection connection = null;

		// Assets are opened under the playlist folder when one is given: folder "album" and source
		// "x.mp3" open "album/x.mp3".
		if (item.isAsset()) {
			in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + source : source);
		} else if (source.startsWith("http://") || source.startsWith("https://")) {
			// The connection and the download both run on this worker thread, never on the main
			// thread.
			connection = (HttpURLConnection) new URL(source).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			in = connection.getInputStream();
		} else {
			in = new FileInputStream(source);
		}
		try {
			// copy closes both streams itself, so the finally only has to disconnect the HTTP
			// connection.
			copy(in, new FileOutputStream(file));
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return file;
	}

	/**
	 * Moves the bytes in 8 KB chunks until read returns -1. Both streams are closed in the
	 * finally, even when a read or write throws.
	 */
	private static void copy(final InputStream in, final OutputStream out) throws IOException {
		try {
			final byte[] buffer = new byte[8192];
			int count;

			while ((count = in.read(buffer)) != -1)
				out.write(buffer, 0, count);
		} finally {
			in.close();
			out.close();
		}
	}

	/** Updates the entry of the same file, or adds one. */
	private Uri insertIntoMediaStore(final File file, final AudioItem item, final int type) throws IOException {
		// Rows are matched on this absolute path in the DATA column, so a later call for the same
		// file finds the row made before.
		final String path = file.getAbsolutePath();
		// The extension is taken from the file URI, so "b.mp3" gives "mp3" and its MIME type. An
		// unknown extension is stored as audio/mpeg.
		final String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		final ContentValues values = new ContentValues();

		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle().length() > 0 ? item.getTitle() : file.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		// An empty title falls back to the file name, and an empty artist leaves the column out
		// altogether.
		if (item.getArtist().length() > 0)
			values.put(MediaStore.Audio.AudioColumns.ARTIST, item.getArtist());
		// Exactly one of the three flags is true, and only for the matching type; the file is also
		// marked as not music.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

		final Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// If a row for the same path exists, it is updated in place and its URI returned, so no
		// second entry is added.
		final Cursor existing = getContentResolver().query(table, new String[] { MediaStore.MediaColumns._ID },
				MediaStore.MediaColumns.DATA + "=?", new String[] { path }, null);
		if (existing != null) {
			try {
				if (existing.moveToFirst()) {
					final Uri uri = ContentUris.withAppendedId(table, existing.getLong(0));
					getContentResolver().update(uri, values, null, null);
					return uri;
				}
			} finally {
				existing.close();
			}
		}
		// From API 29 the row is named by DISPLAY_NAME and RELATIVE_PATH. RELATIVE_PATH is only
		// the parent folder's name: ".../Ringtones/b.mp3" gives "Ringtones".
		if (Build.VERSION.SDK_INT >= 29) {
			// Scoped storage names the file by folder and name, and takes its bytes as a stream.
			values.remove(MediaStore.MediaColumns.DATA);
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, file.getParentFile().getName());
		}
		final Uri uri = getContentResolver().insert(table, values);
		// A null URI means the provider added no row. It becomes an IOException, so onHandleIntent
		// reports the usual error.
		if (uri == null)
			throw new IOException("MediaStore refused " + path);
		// On API 29 and later, the new row's contents are written through the resolver from the
		// file just copied.
		if (Build.VERSION.SDK_INT >= 29)
			copy(new FileInputStream(file), getContentResolver().openOutputStream(uri));
		return uri;
	}

	/**
	 * Broadcasts the type and the message to listeners, and shows the same message to the user.
	 */
	private void reportError(final int type, final String message) {
		final Intent result = new Intent(BROADCAST_ERROR);
		result.putExtra(EXTRA_RINGTONE_TYPE, type);
		result.putExtra(EXTRA_ERROR_MESSAGE, message);
		send(result);
		toast(message);
	}

	private void send(final Intent intent) {
		// With the package set, only receivers inside this app get the broadcast.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private void toast(final String message) {
		// The worker thread has no looper of its own, so the toast is made and shown on the main
		// thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		});
	}
}
