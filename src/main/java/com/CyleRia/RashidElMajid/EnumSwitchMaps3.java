/*
 * Builds int arrays once, at class load, that are indexed by enum ordinal and map chosen constants
 * of PlayOrder, PlaylistStatus, PlayerState and RepeatMode to case numbers counting from 1. A
 * switch can then branch on the array value. Each array is sized by values().length, so the
 * ordinal of any constant not stored here stays 0, which matches none of these case numbers. Each
 * store is wrapped in a NoSuchFieldError catch, so a constant missing at run time leaves its entry
 * 0 instead of failing the class load.
 */
package com.CyleRia.RashidElMajid;

// Ordinal lookup tables used by switch statements over these enums.
final class EnumSwitchMaps3 {
    /**
     * Only this array is created in its field initializer, which runs before the static block. The
     * other three are created inside the block just before they are filled.
     */
    static final int[] $SwitchMap$com$CyleRia$RashidElMajid$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$CyleRia$RashidElMajid$PlaylistStatus;
    static final int[] $SwitchMap$com$CyleRia$RashidElMajid$PlayerState;
    static final int[] $SwitchMap$com$CyleRia$RashidElMajid$RepeatMode;

    static {
        try {
            $SwitchMap$com$CyleRia$RashidElMajid$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$CyleRia$RashidElMajid$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // For example, if ERROR_LOADING had ordinal 0, entry 0 would hold 2.
        $SwitchMap$com$CyleRia$RashidElMajid$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$CyleRia$RashidElMajid$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$CyleRia$RashidElMajid$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$CyleRia$RashidElMajid$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Case numbers 1 to 4 follow the order of the stores here: Preparing, Stopped, Playing,
        // Paused. This is not necessarily the enum's declaration order.
        $SwitchMap$com$CyleRia$RashidElMajid$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$CyleRia$RashidElMajid$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$CyleRia$RashidElMajid$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$CyleRia$RashidElMajid$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$CyleRia$RashidElMajid$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        // RepeatMode maps OFF, ONE_TRACK and ALL_TRACKS to 1, 2 and 3 in that order.
        $SwitchMap$com$CyleRia$RashidElMajid$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$CyleRia$RashidElMajid$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$CyleRia$RashidElMajid$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$CyleRia$RashidElMajid$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
