/*
 * Its one method matches AsyncTask.cancel's signature, so RemoteMetadataTask fulfils it with no
 * extra code.
 */
package com.CyleRia.RashidElMajid;

/**
 * A running track info task, as the screens keep it to cancel it. AsyncTask's cancel implements
 * it.
 */
public interface TrackInfoTask {
	boolean cancel(boolean mayInterruptIfRunning);
}
