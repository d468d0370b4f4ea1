/*
 * Builds four lookup tables, indexed by enum ordinal, that map the listed constants of PlayOrder,
 * PlaylistStatus, PlayerState and RepeatMode to 1, 2, 3 and so on in the order given. Any ordinal
 * left unassigned keeps the default 0. All tables are filled once, during class initialization.
 */
package com.CyleRia.RashidElMajid;

final class Audio122813SwitchMaps {
  /**
   * Each array is sized to its enum's value count, so every ordinal is a valid index; for example
   * the SHUFFLE slot holds 2.
   */
  static final int[] PLAY_ORDER = new int[PlayOrder.values().length];
  static final int[] PLAYLIST_ERROR;
  static final int[] PLAYER_STATE;
  static final int[] REPEAT_MODE;
  static {
    // Each store has its own try so that a NoSuchFieldError for one missing enum constant at run
    // time leaves only that slot at 0 while the other slots are still filled.
    try {
      PLAY_ORDER[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      PLAY_ORDER[PlayOrder.SHUFFLE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    PLAYLIST_ERROR = new int[PlaylistStatus.values().length];
    try {
      PLAYLIST_ERROR[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      PLAYLIST_ERROR[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      PLAYLIST_ERROR[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    PLAYER_STATE = new int[PlayerState.values().length];
    try {
      PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    REPEAT_MODE = new int[RepeatMode.values().length];
    try {
      REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
  }
}
