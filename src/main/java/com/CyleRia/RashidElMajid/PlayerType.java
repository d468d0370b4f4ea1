/*
 * One constant only, STREAM; no other player type exists.
 */
package com.CyleRia.RashidElMajid;

/**
 * How the player gets remote tracks; the screens default to STREAM.
 */
public enum PlayerType {
	STREAM
}
