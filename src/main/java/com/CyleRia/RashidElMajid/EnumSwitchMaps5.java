/*
 * Holds one int table per enum, indexed by constant ordinal, that maps each named constant to a
 * small case number starting at 1. A switch can then branch on table[value.ordinal()]. Each table
 * is sized from values() at class load, so it covers every constant present at runtime. Each slot
 * is filled in its own try block, so a constant missing at runtime only leaves its slot at 0 and
 * the remaining slots still get filled. Any ordinal not named here also stays 0, which matches no
 * numbered case, so such a value falls to the default branch.
 */
package com.CyleRia.RashidElMajid;

final class EnumSwitchMaps5 {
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

        // Each later table is created just before it is filled, and all tables are ready once
        // static initialisation ends.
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
