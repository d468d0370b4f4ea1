/*
 * Keeps one in-memory audio cache map and coordinates the background services that download files
 * into it and that save it to or load it from storage. Requests arrive as start intents or direct
 * calls, and the work is handed to FileDownloader, AudioCacheSaver or AudioCacheLoader with
 * startService. Their replies come back as broadcasts to the three receivers registered in
 * onCreate, which update the fields shared with this class and rebroadcast the outcome. The saving
 * and loading names keep the same save or load from starting twice, and pendingFileName holds a
 * load until the current save ends. The LoadTask2 methods delegate to the map and return neutral
 * defaults once onDestroy has cleared it.
 */
package com.CyleRia.RashidElMajid;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements LoadTask2 {
	private final Handler handler = new Handler();
	/**
	 * True from the moment saveCache starts the saver until the saver receiver accepts a reply;
	 * savingFileName holds the name being saved and is compared with each reply.
	 */
	boolean saving;
	/**
	 * currentFileName is set by the loader receiver on LOADED and is what onDestroy saves to.
	 * pendingFileName is a file to load once the running save ends, and is empty when there is
	 * none.
	 */
	String savingFileName, loadingFileName, currentFileName = "", pendingFileName = "";
	boolean loading;
	/**
	 * Starts as an empty map so the delegating methods work before any load. The loader receiver
	 * replaces it, and onDestroy sets it to null.
	 */
	LoadTask2 cache = new AudioCacheMap();
	CacheListener listener;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	public AudioCacheService() {
	}
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind when a client binds again after all
		// clients had unbound.
		return true;
	}
	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction(); 
		if (action.equals("com.CyleRia.RashidElMajid.AudioCache.action.START")) {
		} else if (action.equals("com.CyleRia.RashidElMajid.AudioCache.action.SAVE_CACHE")) {
			String filename = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FILENAME");
			// With no file name given, one fixed default name is used for both save and load, so
			// the two actions address the same file.
			if (filename == null || filename.length()==0) filename = "com.example.audioapp_cache.dat";
			saveCache(filename);
		} else if (action.equals("com.CyleRia.RashidElMajid.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FILENAME");
			if (filename == null || filename.length()==0) filename = "com.example.audioapp_cache.dat";
			loadCache(filename);
		}
		else if (action.equals("com.CyleRia.RashidElMajid.AudioCache.action.SET_ITEM")) {
		}
		else if (action.equals("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD")) {
			String from = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.CyleRia.RashidElMajid.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false);
			this.downloadAudio(from, overwrite, autoplay);
		}
		else if (action.equals("com.CyleRia.RashidElMajid.AudioCache.action.DELETE")) {
			String from = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FROM_URI");
			this.deleteAudio(from);
		}
		// With START_NOT_STICKY, a killed service is not restarted until a new start intent
		// arrives.
		return START_NOT_STICKY;
	}
	@Override
	public void onCreate() {
		// A cache that is missing or is the shared EMPTY_CACHE is replaced with a fresh map before
		// the listener is attached.
		if (cache == null || cache == AudioCacheMap.EMPTY_CACHE) cache = new AudioCacheMap();
		cache.setListener(new ServiceCacheListener(this));
		// Each receiver is registered for exactly the actions its onReceive handles. onDestroy
		// unregisters it and nulls the field.
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.CyleRia.RashidElMajid.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.CyleRia.RashidElMajid.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.CyleRia.RashidElMajid.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, filter);
			}
		}
		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.CyleRia.RashidElMajid.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.CyleRia.RashidElMajid.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);
				saving = false;
				savingFileName = "";
			}
		}
		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.CyleRia.RashidElMajid.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.CyleRia.RashidElMajid.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);
				loading = false;
				loadingFileName = "";
			}
		}
	}
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From Android 13 the receiver is registered as not exported, so only this app's own
		// broadcasts reach it. Older versions take no flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	@Override
	public void onDestroy() {
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFileName = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}
		// The final save runs after the receivers are unregistered, so its reply is not processed
		// by this instance. It does nothing when no cache file was ever loaded, because
		// currentFileName is then empty.
		saveCache(currentFileName);
		// From here on every delegating method returns its default.
		if (this.cache != null) this.cache.setListener(null);
		this.cache = null;
	}
	private void saveCache(String filename) {
		if (filename == null || filename.length()==0) return;
		if (this.cache == null) return;
		// A save of the file already being saved is not started again, while a save to another
		// file starts even when one is running, and savingFileName then tracks only the newest.
		// Example: two saveCache("a") calls before SAVED start one saver; a following
		// saveCache("b") starts a second saver, and later replies for "a" are ignored.
		if (!filename.equals(this.savingFileName)) {
			Intent cache = new Intent(this, AudioCacheSaver.class);
			// The cache is cast to AudioCacheMap so it can travel as a parcelable extra.
			cache.putExtra("com.CyleRia.RashidElMajid.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
			cache.putExtra("com.CyleRia.RashidElMajid.extra.FILENAME", filename);
			this.saving = true;
			this.savingFileName = filename;
			startService(cache);
		}
	}
	final void loadCache(String filename) {
		if (filename == null || filename.length()==0) return;
		if (this.cache == null) return;
		// The same rule as saveCache applies: a load of the file already loading is not restarted,
		// and the loader receiver accepts only replies naming loadingFileName.
		if (!filename.equals(this.loadingFileName)) {
			Intent cache = new Intent(this, AudioCacheLoader.class);
			cache.putExtra("com.CyleRia.RashidElMajid.extra.FILENAME", filename);
			this.loading = true;
			this.loadingFileName = filename;
			startService(cache);
			// The queued request for this file is now under way, so it is cleared to stop the
			// saver receiver from starting it again.
			if (filename.equals(this.pendingFileName)) this.pendingFileName = "";
		}
	}
	final void broadcastCancelled(String file) {
		Intent playback = new Intent();
		playback.setAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.CANCELLED");
		playback.addCategory(Intent.CATEGORY_DEFAULT);
		playback.putExtra("com.CyleRia.RashidElMajid.extra.FILENAME", file);
		this.sendBroadcast(playback);
	}
	/**
	 * Sends the same ERROR action as broadcastError, but with the given text in the FILE extra;
	 * the downloader receiver passes its error message here.
	 */
	final void broadcastErrorWithFile(String filename) {
		Intent playback = new Intent();
		playback.setAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.ERROR");
		playback.addCategory(Intent.CATEGORY_DEFAULT);
		playback.putExtra("com.CyleRia.RashidElMajid.extra.FILE", filename);
		this.sendBroadcast(playback);
	}
	final void broadcastError() {
		Intent playback = new Intent();
		playback.setAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.ERROR");
		playback.addCategory(Intent.CATEGORY_DEFAULT);
		playback.putExtra("com.CyleRia.RashidElMajid.extra.FILE", "");
		this.sendBroadcast(playback);
	}
	final void broadcastLoaded(String filename) {
		Intent playback = new Intent();
		playback.setAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.LOADED");
		playback.addCategory(Intent.CATEGORY_DEFAULT);
		playback.putExtra("com.CyleRia.RashidElMajid.extra.FILENAME", filename);
		this.sendBroadcast(playback);
		
	}
	final void broadcastSaved(String filename) {
		Intent playback = new Intent();
		playback.setAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.SAVED");
		playback.addCategory(Intent.CATEGORY_DEFAULT);
		playback.putExtra("com.CyleRia.RashidElMajid.extra.FILENAME", filename);
		this.sendBroadcast(playback);
	}
	final void broadcastDeleted(String url, String filename) {
		Intent playback = new Intent();
		playback.setAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.DELETED");
		playback.addCategory(Intent.CATEGORY_DEFAULT);
		playback.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", url);
		playback.putExtra("com.CyleRia.RashidElMajid.extra.TO_PATH", filename);
		this.sendBroadcast(playback);
	}
	final void broadcastDownloading(String url, String filename) {
		Intent playback = new Intent();
		playback.setAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADING");
		playback.addCategory(Intent.CATEGORY_DEFAULT);
		playback.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", url);
		playback.putExtra("com.CyleRia.RashidElMajid.extra.TO_PATH", filename);
		this.sendBroadcast(playback);
	}
	final void broadcastDownloaded(String url, String filename, boolean autoplay) {
		Intent playback = new Intent();
		playback.setAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED");
		playback.addCategory(Intent.CATEGORY_DEFAULT);
		playback.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", url);
		playback.putExtra("com.CyleRia.RashidElMajid.extra.TO_PATH", filename);
		playback.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", autoplay);
		this.sendBroadcast(playback);
	}
	/**
	 * The status is sent as the enum constant's name, so receivers compare strings.
	 */
	final void broadcastStatus(String file, CacheState status) {
		Intent status_broadcast = new Intent();
		status_broadcast.setAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.STATUS_CHANGE");
		status_broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		status_broadcast.putExtra("com.CyleRia.RashidElMajid.extra.STATUS", status.name());
		status_broadcast.putExtra("com.CyleRia.RashidElMajid.extra.FILE", file);
		this.sendBroadcast(status_broadcast);
	}
	final void broadcastErrorMessage(String file, String message) {
		Intent error = new Intent();
		error.setAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.ERROR");
		error.addCategory(Intent.CATEGORY_DEFAULT);
		error.putExtra("com.CyleRia.RashidElMajid.extra.ERROR_MESSAGE", message);
		error.putExtra("com.CyleRia.RashidElMajid.extra.FILE", file);
		this.sendBroadcast(error);
	}
	@Override
	public final CacheItem getItem(String url) {
		// This and the following LoadTask2 methods delegate to the cache map. After onDestroy
		// nulls it, getters return an empty item, false, an empty string or CacheState.NONE, and
		// setters do nothing.
		return (this.cache != null) ? this.cache.getItem(url) : CacheItem.empty();
	}
	@Override
	public final boolean contains(String url) {
		return (this.cache != null) ? this.cache.contains(url) : false;
	}
	@Override
	public final String makePath(String url) {
		String path = (this.cache != null) ? this.cache.makePath(url) : "";
		return path;
	}
	@Override
	public final boolean isCached(String url) {
		return (this.cache != null) ? this.cache.isCached(url) : false;
	}
	@Override
	public final String getPath(String url) {
		return (this.cache != null) ? this.cache.getPath(url) : "";
	}
	@Override
	public final String getCacheDirectory() {
		return (this.cache != null) ? this.cache.getCacheDirectory() : "";
	}
	@Override
	public final String getTempPath(String url) {
		return (this.cache != null) ? this.cache.getTempPath(url) : "";
	}
	@Override
	public final CacheState getStatus(String url) {
		return (this.cache != null) ? this.cache.getStatus(url) : CacheState.NONE;
	}
	@Override
	public final void setProgress(String url, int progress) {
		if (this.cache != null) this.cache.setProgress(url, progress);
	}
	@Override
	public final void setState(String url, CacheState state) {
		if (this.cache != null) this.cache.setState(url, state);
	}
	@Override
	public final void setFlag(String url, boolean flag) {
		if (this.cache != null) this.cache.setFlag(url, flag);
	}
	@Override
	public final void setPath(String url, String path) {
		if (this.cache != null) this.cache.setPath(url, path);
	}
	@Override
	public final void setProgressState(String url, int progress, CacheState state) {
		if (this.cache != null) this.cache.setProgressState(url, progress, state);
	}
	@Override
	public final void setListener(CacheListener listener) {
		// Stores the listener on the service only and does not change the listener attached to the
		// cache map.
		this.listener = listener;
	}
	public final boolean downloadAudio(String url, boolean overwrite, boolean autoplay) {
		if (this.cache == null) return false;
		if (url == null || url.length()==0) return false;
		// Unless overwrite is requested, an entry marked cached whose file still exists is set
		// READY and reported as ALREADY_IN_CACHE, with no download. A cached entry whose file is
		// gone falls through to a new download.
		if (!overwrite && this.cache.isCached(url)) {
			String path = this.cache.getPath(url);
			File f = new File(path);
			if (f.exists()) {
				this.cache.setState(url, CacheState.READY);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", url);
				broadcastIntent.putExtra("com.CyleRia.RashidElMajid.extra.TO_PATH", path);
				broadcastIntent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", autoplay);
				this.sendBroadcast(broadcastIntent);
				return true;
			}
		}
		// When caching is off in CacheSettings, nothing is queued and false is returned, though
		// the shortcut above can still succeed.
		if (!CacheSettings.isCacheEnabled()) return false;
		this.cache.setState(url, CacheState.QUEUED);
		File path = new File(this.cache.getCacheDirectory());
		path.mkdirs();
		// The map derives the target path, which is stored on the entry and then read back for
		// TO_PATH, so the downloader and later getPath calls see the same value.
		String filename = cache.makePath(url);
		this.cache.setPath(url, filename);
		Intent intent = new Intent(this, FileDownloader.class);
		intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", url);
		intent.putExtra("com.CyleRia.RashidElMajid.extra.TO_PATH", this.cache.getPath(url));
		intent.putExtra("com.CyleRia.RashidElMajid.extra.ACCEPT_HEADER", "audio/*");
		intent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", autoplay);
		// The downloader always receives OVERWRITE false; the overwrite argument only decides
		// whether the cached-file shortcut is skipped.
		intent.putExtra("com.CyleRia.RashidElMajid.extra.OVERWRITE", false);
		ArrayList<String> unacceptable = new ArrayList<String>();
		unacceptable.add("text/html");
		intent.putStringArrayListExtra("com.CyleRia.RashidElMajid.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
		this.startService(intent);
		return true;
	}
	public final void playAudio(String url) {
		if (url == null || url.length()==0) return;
		// The argument is treated as a cache file name. With no cache loaded yet, that file is
		// loaded directly.
		if (this.currentFileName == null || this.currentFileName.length()==0) {
			// No cache loaded. Load this cache
			this.loadCache(url);
			return;
		}
		// Switching files saves the current cache first and queues url. The saver receiver then
		// loads it after a SAVED, CANCELLED or ERROR reply for that save. If a save of the current
		// file is already running, saveCache starts nothing and the load waits for that save's
		// reply.
		if (!url.equals(this.currentFileName)) {
			// Save the current cache first; the requested one is loaded once saving finishes
			this.pendingFileName = url;
			this.saveCache(this.currentFileName);
			return;
		}
		this.pendingFileName = "";
	}
	public final void cancelDownload(String url) {
		if (this.cache == null) return;
		if (url == null || url.length()==0) return;
		CacheState state = this.cache.getStatus(url);
		// Only an entry in the DOWNLOADING state is cancelled, by sending CANCEL to
		// FileDownloader; QUEUED and every other state send nothing.
		if (state != CacheState.QUEUED) {
			if (state == CacheState.DOWNLOADING) {
				Intent broadcastIntent = new Intent("com.CyleRia.RashidElMajid.FileDownloader.action.CANCEL", null,
						this.getApplicationContext(), FileDownloader.class);
				broadcastIntent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", url);
				this.startService(broadcastIntent);
			}
		}
	}
	public final boolean deleteAudio(String url) {
		if (this.cache == null) return false;
		if (url == null || url.length()==0) return false;
		if (!CacheSettings.isCacheEnabled()) return false;
		// Returns false for an uncached URL. Returns true without change when the entry has no
		// stored path.
		if (!this.cache.isCached(url)) return false;
		String path = this.cache.getPath(url);
		if (path == null || path.length()==0) return true;
		File file = new File(path);
		// An existing file is handed to FileDeleteTask with a FileDeleteCallback holding the
		// service, URL and path. If the file is already gone, the entry is only reset to unflagged
		// and READY.
		if (file.exists()) {
			FileDeleteCallback callback = new FileDeleteCallback(this, url, path);
			FileDeleteTask task = new FileDeleteTask(callback);
			task.execute(path);
		} else {
			this.cache.setFlag(url, false);
			this.cache.setState(url, CacheState.READY);
		}
		return true;
	}
}
