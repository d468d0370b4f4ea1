/*
 * Declares one query, isActive, that implementers answer with a boolean.
 */
package com.CyleRia.RashidElMajid;

public interface ActiveCheck {
    boolean isActive();
}
