/*
 * Holds one shared Placeholder, created when this class is first loaded.
 */
package com.CyleRia.RashidElMajid;

final class Constants {
	public static final Placeholder placeholder = new Placeholder((byte) 0);
}
