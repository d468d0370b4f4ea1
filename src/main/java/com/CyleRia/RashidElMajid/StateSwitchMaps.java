/*
 * Holds the same four ordinal-to-case tables as EnumSwitchMaps3 and builds them the same way, once
 * at class load. Each array is sized by values().length of PlayOrder, PlaylistStatus, PlayerState
 * or RepeatMode and indexed by ordinal. Chosen constants get case numbers from 1 up, and every
 * other entry stays 0, which matches none of them. Each store catches NoSuchFieldError, so a
 * constant missing at run time leaves a 0 entry instead of stopping the class from loading.
 */
package com.CyleRia.RashidElMajid;

// Ordinal lookup tables used by switch statements over these enums.
final class StateSwitchMaps {
    /**
     * This array is created in its initializer before the static block runs. The others are
     * created inside the block.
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
        // For example, with ERROR_SAVING at ordinal 2, entry 2 would become 1.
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
        // Preparing, Stopped, Playing and Paused take 1 to 4 in the order of the stores below.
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
        // OFF, ONE_TRACK and ALL_TRACKS take 1, 2 and 3.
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
