/*
 * Static lookup tables that turn the ordinals of PlayOrder, PlaylistStatus, PlayerState and
 * RepeatMode into small case numbers for Audio122829. All four arrays are filled once, in the
 * static initializer, when the class is first used; PlayOrder's is allocated in its declaration
 * and the others inside the block. A lookup such as the PlayerState table indexed by
 * state.ordinal() yields 1 to 4 for Preparing, Stopped, Playing and Paused.
 */
package com.CyleRia.RashidElMajid;

/** Maps enum ordinals to the case indices of switches in Audio122829. */
final class Audio122829SwitchMap {
    /**
     * Each array is indexed by an enum's ordinal and holds that constant's case number, counting
     * from 1. Slots never set stay 0 and match no case.
     */
    static final int[] $SwitchMap$com$CyleRia$RashidElMajid$PlayOrder = new int[PlayOrder.values().length];
    /**
     * Allocated inside the static block rather than here, so it is complete once class
     * initialization finishes.
     */
    static final int[] $SwitchMap$com$CyleRia$RashidElMajid$PlaylistStatus;
    static final int[] $SwitchMap$com$CyleRia$RashidElMajid$PlayerState;
    static final int[] $SwitchMap$com$CyleRia$RashidElMajid$RepeatMode;

    static {
        // Each assignment is guarded on its own, so a constant missing at run time leaves only its
        // own slot at 0 and the rest still fill.
        try {
            // SEQUENTIAL maps to 1 and SHUFFLE to 2; for example, if SHUFFLE had ordinal 1, slot 1
            // would hold 2.
            $SwitchMap$com$CyleRia$RashidElMajid$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$RashidElMajid$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Lengths follow values().length, so a constant added later gets a slot that stays 0 until
        // a mapping is added here.
        $SwitchMap$com$CyleRia$RashidElMajid$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            // The three error statuses take 1, 2 and 3 in the order saving, loading, expanding;
            // any other PlaylistStatus reads 0.
            $SwitchMap$com$CyleRia$RashidElMajid$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$RashidElMajid$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$RashidElMajid$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$CyleRia$RashidElMajid$PlayerState = new int[PlayerState.values().length];
        try {
            // Case numbers follow this listing order, not the enum's declaration order, so Paused
            // is 4 however PlayerState orders its constants.
            $SwitchMap$com$CyleRia$RashidElMajid$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$RashidElMajid$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$RashidElMajid$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$RashidElMajid$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$CyleRia$RashidElMajid$RepeatMode = new int[RepeatMode.values().length];
        try {
            // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3; any other RepeatMode constant reads
            // 0.
            $SwitchMap$com$CyleRia$RashidElMajid$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$RashidElMajid$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$RashidElMajid$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
