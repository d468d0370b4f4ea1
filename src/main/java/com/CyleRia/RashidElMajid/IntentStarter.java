/*
 * Wraps a context and an intent into a Runnable, so starting the activity can be posted and run
 * later.
 */
package com.CyleRia.RashidElMajid;

import android.content.Context;
import android.content.Intent;

/** Starts an activity intent from a context when run. */
public final class IntentStarter implements Runnable {

  /** Context used to start the target activity. */
  private final Context context;

  /** Intent to launch. */
  private final Intent     intent;

  /** Creates a launcher that will start `intent` from `context`. */
  public IntentStarter(
      Context applicationContext,
      Intent targetIntent) {

    // Both are held until run, so the context stays referenced as long as the runnable is.
    this.context = applicationContext;
    this.intent = targetIntent;

  }

  /**
   * On a context that is not an activity, startActivity requires FLAG_ACTIVITY_NEW_TASK on the
   * intent.
   */
  public final void run() {

    this.context.startActivity(this.intent);

  }

}
