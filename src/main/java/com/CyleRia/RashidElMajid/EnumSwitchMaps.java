/*
 * Builds four lookup tables, one per enum, each indexed by a constant's ordinal and holding a case
 * number that starts at 1. Every array is sized to the enum's full values() length, so any
 * constant not listed here reads 0. Each store sits in its own try block that catches
 * NoSuchFieldError, so a constant missing from the enum at run time leaves only its slot at 0 and
 * the rest of the table still fills.
 */
package com.CyleRia.RashidElMajid;

final class EnumSwitchMaps {

    static final int[] shuffleMode;
    static final int[] playlistError;
    static final int[] playerState;
    static final int[] repeatMode;

    static {
        shuffleMode = new int[PlayOrder.values().length];
        try {
            shuffleMode[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) { /* ignore */ }
        try {
            shuffleMode[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) { /* ignore */ }
        playlistError = new int[PlaylistStatus.values().length];
        try {
            playlistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) { /* ignore */ }
        try {
            playlistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) { /* ignore */ }
        try {
            playlistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) { /* ignore */ }
        // For example, playerState[PlayerState.Paused.ordinal()] holds 4 and Stopped holds 2,
        // whatever order the constants are declared in.
        playerState = new int[PlayerState.values().length];
        try {
            playerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) { /* ignore */ }
        try {
            playerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) { /* ignore */ }
        try {
            playerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) { /* ignore */ }
        try {
            playerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) { /* ignore */ }
        repeatMode = new int[RepeatMode.values().length];
        try {
            repeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) { /* ignore */ }
        try {
            repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) { /* ignore */ }
        try {
            repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) { /* ignore */ }
    }

}
