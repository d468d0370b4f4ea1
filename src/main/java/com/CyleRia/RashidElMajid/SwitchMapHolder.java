/*
 * Holds four lookup tables, for PlayOrder, PlaylistStatus, PlayerState and RepeatMode. Each turns
 * an enum constant's ordinal into a fixed case number, and all are filled once by the static
 * initializer when the class is first used. A switch over table[value.ordinal()] keeps working
 * even if constants are reordered in the enum. Slots never assigned stay 0, which matches none of
 * the listed case numbers.
 */
package com.CyleRia.RashidElMajid;

// Maps enum ordinals to the case indices used by switch statements
final class SwitchMapHolder {
	/**
	 * Sized from values().length, so every ordinal is a valid index; SEQUENTIAL gets 1 and SHUFFLE
	 * 2.
	 */
	static final int[] playModeMap = new int[PlayOrder.values().length];
	static final int[] playlistErrorMap;
	static final int[] switchMap;
	static final int[] repeatModeMap;

	static {
		// Each assignment has its own try block catching NoSuchFieldError. A constant missing from
		// the enum at run time therefore leaves only its own slot at 0, and the remaining entries
		// are still filled.
		try {
			SwitchMapHolder.playModeMap[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (final NoSuchFieldError noSuchFieldError) {
		}
		try {
			SwitchMapHolder.playModeMap[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (final NoSuchFieldError noSuchFieldError) {
		}
		playlistErrorMap = new int[PlaylistStatus.values().length];
		try {
			SwitchMapHolder.playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (final NoSuchFieldError noSuchFieldError) {
		}
		try {
			SwitchMapHolder.playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (final NoSuchFieldError noSuchFieldError) {
		}
		try {
			SwitchMapHolder.playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (final NoSuchFieldError noSuchFieldError) {
		}
		// Here Preparing maps to 1, Stopped to 2, Playing to 3 and Paused to 4; any other
		// PlayerState constant reads 0.
		switchMap = new int[PlayerState.values().length];
		try {
			SwitchMapHolder.switchMap[PlayerState.Preparing.ordinal()] = 1;
		} catch (final NoSuchFieldError noSuchFieldError) {
		}
		try {
			SwitchMapHolder.switchMap[PlayerState.Stopped.ordinal()] = 2;
		} catch (final NoSuchFieldError noSuchFieldError) {
		}
		try {
			SwitchMapHolder.switchMap[PlayerState.Playing.ordinal()] = 3;
		} catch (final NoSuchFieldError noSuchFieldError) {
		}
		try {
			SwitchMapHolder.switchMap[PlayerState.Paused.ordinal()] = 4;
		} catch (final NoSuchFieldError noSuchFieldError) {
		}
		// RepeatMode follows the same pattern: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
		repeatModeMap = new int[RepeatMode.values().length];
		try {
			SwitchMapHolder.repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		} catch (final NoSuchFieldError noSuchFieldError) {
		}
		try {
			SwitchMapHolder.repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (final NoSuchFieldError noSuchFieldError) {
		}
		try {
			SwitchMapHolder.repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (final NoSuchFieldError noSuchFieldError) {
		}
	}
}
