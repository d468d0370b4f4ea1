/*
 * Delivers a list of results and a list of errors together in one call.
 */
package com.CyleRia.RashidElMajid;

import java.util.List;

public interface ResultCallback {

  void onResults(
    List results,
    List errors );
}
