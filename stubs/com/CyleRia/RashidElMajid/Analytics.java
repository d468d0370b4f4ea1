// Stand-in for the outside analytics service: it records and sends nothing.
package com.CyleRia.RashidElMajid;

/** Stand-in analytics wrapper; every event is dropped. */
final class Analytics {
	private Analytics() {
	}

	static void logAboutDialogView() {
	}
}
