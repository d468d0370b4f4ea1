package com.CyleRia.RashidElMajid;

/**
 * The settings handed to a network that attaches its ad view; it holds no setting.
 */
public final class AdSettings {
}
