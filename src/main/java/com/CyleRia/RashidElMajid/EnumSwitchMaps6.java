/*
 * Builds lookup tables that turn each enum's ordinal into a fixed case number starting at 1.
 * PlayOrder, PlaylistStatus, PlayerState and RepeatMode get one table each. Each array is sized by
 * values().length. Each assignment sits in its own try so that a NoSuchFieldError for a missing
 * constant leaves only that slot at 0, and the rest still fill. Constants not listed also map to
 * 0. For example, PlayerState.Paused maps to 4 whatever its ordinal is, so reordering the enum
 * does not change the case numbers.
 */
package com.CyleRia.RashidElMajid;

final class EnumSwitchMaps6 
{
	/**
	 * Initialised in the field declaration, which runs before the static block, so this array
	 * exists when the first try writes to it.
	 */
	static final int[] $SwitchMap$com$CyleRia$RashidElMajid$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$CyleRia$RashidElMajid$PlaylistStatus;
	static final int[] $SwitchMap$com$CyleRia$RashidElMajid$PlayerState;
	static final int[] $SwitchMap$com$CyleRia$RashidElMajid$RepeatMode;
	
	static
	{
		try
		{
			$SwitchMap$com$CyleRia$RashidElMajid$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError error)
		{
		}
		try
		{
			$SwitchMap$com$CyleRia$RashidElMajid$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError error)
		{
		}
		
		// The other three arrays are created in the block, each just before its own entries are
		// filled.
		$SwitchMap$com$CyleRia$RashidElMajid$PlaylistStatus = new int[PlaylistStatus.values().length];
		try
		{
			$SwitchMap$com$CyleRia$RashidElMajid$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError error)
		{
		}
		try
		{
			$SwitchMap$com$CyleRia$RashidElMajid$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError error)
		{
		}
		try
		{
			$SwitchMap$com$CyleRia$RashidElMajid$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError error)
		{
		}
		
		$SwitchMap$com$CyleRia$RashidElMajid$PlayerState = new int[PlayerState.values().length];
		try
		{
			$SwitchMap$com$CyleRia$RashidElMajid$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError error)
		{
		}
		try
		{
			$SwitchMap$com$CyleRia$RashidElMajid$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError error)
		{
		}
		try
		{
			$SwitchMap$com$CyleRia$RashidElMajid$PlayerState[PlayerState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError error)
		{
		}
		try
		{
			$SwitchMap$com$CyleRia$RashidElMajid$PlayerState[PlayerState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError error)
		{
		}
		
		$SwitchMap$com$CyleRia$RashidElMajid$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$com$CyleRia$RashidElMajid$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError error)
		{
		}
		try
		{
			$SwitchMap$com$CyleRia$RashidElMajid$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError error)
		{
		}
		try
		{
			$SwitchMap$com$CyleRia$RashidElMajid$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError error)
		{
		}
	}
}
