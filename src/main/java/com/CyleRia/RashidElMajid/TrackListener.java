/*
 * StreamInfoCallback and StreamMetadataCallback implement it; both treat error codes -1 and -3 as
 * a bad status page and ignore the rest.
 */
package com.CyleRia.RashidElMajid;

/**
 * Receives the result of reading a stream's status: the metadata, or an error code with the url
 * that failed.
 */
public interface TrackListener {
	void onMetadata(StreamMetadata metadata);

	void onError(String url, int errorCode);
}
