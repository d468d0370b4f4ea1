/*
 * Empty marker class; outside code creates it only through the package-visible byte constructor.
 */
package com.CyleRia.RashidElMajid;

public final class Placeholder {
	private Placeholder() { }

	Placeholder(final byte b) {
		this();
	}
}
