/*
 * Builds four lookup tables, one each for PlayOrder, PlaylistStatus, PlayerState and RepeatMode.
 * Each table is indexed by a constant's ordinal and holds a small case number starting at 1. All
 * four are filled once, in the static initializer, when the class is first used, so code reading
 * them can branch on these numbers. Any slot that is not assigned stays 0.
 */
package com.CyleRia.RashidElMajid;

final class ActivityEnumSwitchMaps {
	/**
	 * Sized from values().length, so every ordinal is a valid index. SEQUENTIAL maps to 1 and
	 * SHUFFLE to 2; for example, if SHUFFLE has ordinal 1, slot 1 holds 2.
	 */
	static final int[] $SwitchMap$com$CyleRia$RashidElMajid$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$CyleRia$RashidElMajid$PlaylistStatus;
	static final int[] $SwitchMap$com$CyleRia$RashidElMajid$PlayerState;
	static final int[] $SwitchMap$com$CyleRia$RashidElMajid$RepeatMode;

	static {
		// Each assignment sits in its own try. A constant missing from the enum at run time raises
		// NoSuchFieldError for that entry only; the error is swallowed, the slot keeps 0, and the
		// remaining entries are still filled.
		try {
			$SwitchMap$com$CyleRia$RashidElMajid$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError localNoSuchFieldError1) {
		}
		try {
			$SwitchMap$com$CyleRia$RashidElMajid$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError localNoSuchFieldError2) {
		}
		// Only the three error states get numbers, 1 to 3; every other PlaylistStatus reads as 0.
		$SwitchMap$com$CyleRia$RashidElMajid$PlaylistStatus = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$CyleRia$RashidElMajid$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError localNoSuchFieldError3) {
		}
		try {
			$SwitchMap$com$CyleRia$RashidElMajid$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError localNoSuchFieldError4) {
		}
		try {
			$SwitchMap$com$CyleRia$RashidElMajid$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError localNoSuchFieldError5) {
		}
		// Preparing maps to 1, Stopped to 2, Playing to 3 and Paused to 4.
		$SwitchMap$com$CyleRia$RashidElMajid$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$CyleRia$RashidElMajid$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError localNoSuchFieldError6) {
		}
		try {
			$SwitchMap$com$CyleRia$RashidElMajid$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError localNoSuchFieldError7) {
		}
		try {
			$SwitchMap$com$CyleRia$RashidElMajid$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError localNoSuchFieldError8) {
		}
		try {
			$SwitchMap$com$CyleRia$RashidElMajid$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError localNoSuchFieldError9) {
		}
		// OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
		$SwitchMap$com$CyleRia$RashidElMajid$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$CyleRia$RashidElMajid$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError localNoSuchFieldError10) {
		}
		try {
			$SwitchMap$com$CyleRia$RashidElMajid$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError localNoSuchFieldError11) {
		}
		try {
			$SwitchMap$com$CyleRia$RashidElMajid$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError localNoSuchFieldError12) {
		}
	}
}
