package com.CyleRia.RashidElMajid;

/**
 * The settings handed to a network that attaches its ad view; the networks of this build read none.
 */
public final class AdSettings {
}
