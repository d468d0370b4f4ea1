/*
 * Fetches and parses a shoutcast server's status page on a background thread and hands the outcome
 * to a TrackListener on the main thread. doInBackground derives the status URL from the stream
 * URL, reads about 8 KB at most with readPage and turns it into StreamMetadata with parse. On any
 * failure it returns null and leaves a code in errorCode, which onPostExecute passes to onError.
 * Cancelling drops the listener, so nothing is reported.
 */
package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reads the status of a shoutcast stream off the main thread: an HTTP GET of the server's 7.html
 * page, "current listeners, stream status, peak listeners, max listeners, unique listeners,
 * bitrate, song title". On the main thread, unless cancelled, the listener gets the metadata, or
 * onError(url, code) followed by empty metadata.
 */
public final class MetadataFetchTask extends AsyncTask<Object, Void, StreamMetadata> implements TrackInfoTask {
	/** No status page: a bad URL or an HTTP error. */
	static final int ERROR_NO_STATUS = -1;
	/** The server could not be reached or the read failed; worth trying again later. */
	static final int ERROR_NETWORK = -2;
	/** The page is not a shoutcast status. */
	static final int ERROR_BAD_STATUS = -3;

	private static final int TIMEOUT_MILLIS = 15000;
	private static final int MAX_PAGE_CHARS = 8192;

	private TrackListener listener;
	private String url;
	private int errorCode;

	public MetadataFetchTask(final TrackListener listener) {
		this.listener = listener;
	}

	@Override
	protected StreamMetadata doInBackground(final Object... args) {
		// A missing or null argument becomes "", which new URL rejects, so the result is
		// ERROR_NO_STATUS.
		url = args.length > 0 && args[0] != null ? args[0].toString() : "";
		HttpURLConnection connection = null;

		try {
			// The status page sits at the root of the stream's server, e.g. stream
			// "http://host:8000/;stream.mp3" has its status at "http://host:8000/7.html".
			final URL streamUrl = new URL(url);
			// A stream URL without a port gives -1 here, which keeps the protocol's default port
			// in the status URL.
			final URL statusUrl = new URL(streamUrl.getProtocol(), streamUrl.getHost(), streamUrl.getPort(), "/7.html");

			connection = (HttpURLConnection) statusUrl.openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			// Shoutcast answers a non-browser client with the stream itself instead of the page.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				errorCode = ERROR_NO_STATUS;
				return null;
			}
			final StreamMetadata metadata = parse(readPage(connection.getInputStream()));

			if (metadata == null)
				errorCode = ERROR_BAD_STATUS;
			return metadata;
		} catch (final MalformedURLException e) {
			errorCode = ERROR_NO_STATUS;
		} catch (final IOException e) {
			errorCode = ERROR_NETWORK;
		} catch (final RuntimeException e) {
			// Any other runtime failure, for example from the cast to HttpURLConnection, counts as
			// no status page.
			errorCode = ERROR_NO_STATUS;
		} finally {
			// Runs on every path, including the early returns inside the try.
			if (connection != null)
				connection.disconnect();
		}
		return null;
	}

	private static String readPage(final InputStream in) throws IOException {
		final Reader reader = new InputStreamReader(in, "ISO-8859-1");
		final StringBuilder page = new StringBuilder();
		final char[] buffer = new char[1024];

		try {
			int count;

			// The limit is checked before each read, so the page can pass MAX_PAGE_CHARS by up to
			// one buffer: at most 8192 + 1023 characters.
			while (page.length() < MAX_PAGE_CHARS && (count = reader.read(buffer)) != -1)
				page.append(buffer, 0, count);
		} finally {
			reader.close();
		}
		return page.toString();
	}

	/**
	 * Takes the text between the tags; the song title is everything after the sixth comma. Gives
	 * null when the numbers are missing.
	 */
	static StreamMetadata parse(final String page) {
		// Tags are stripped first, e.g. "<html><body>3,1,9,100,5,128,Song</body></html>" becomes
		// "3,1,9,100,5,128,Song".
		final String text = page.replaceAll("<[^>]*>", "").trim();
		// The limit of 7 keeps commas inside the title: "...,128,Artist, Live" yields the title
		// "Artist, Live".
		final String[] fields = text.split(",", 7);

		if (fields.length < 7)
			return null;
		try {
			return new StreamMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
				Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
				Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
		} catch (final NumberFormatException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(final StreamMetadata metadata) {
		if (isCancelled() || listener == null)
			return;
		if (metadata == null) {
			// The listener always ends with onMetadata, given empty metadata after an error, so
			// both outcomes finish with the same call.
			listener.onError(url, errorCode);
			listener.onMetadata(StreamMetadata.empty());
		} else {
			listener.onMetadata(metadata);
		}
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}
}
