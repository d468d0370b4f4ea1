/*
 * Five constants with no fields or transition rules. Which state follows which is up to the tasks
 * that set them.
 */
package com.CyleRia.RashidElMajid;

/**
 * Life cycle of a playlist task (a PlaylistStorage read or write, a PlaylistBuilder expansion). CANCELLED
 * may be set from another thread; the task then stops at its next check.
 */
enum TaskState
{
  PENDING, RUNNING, FINISHED, CANCELLED, FAILED
}
