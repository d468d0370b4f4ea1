/*
 * An empty package-private class that declares no fields or methods.
 */
package com.CyleRia.RashidElMajid;

final class EnumSwitchMapHolder {
}
