/*
 * Four lookup tables are built once, when the class loads, each sized to its enum's values() count
 * so that any ordinal indexes in range. A switch reads the entry for an ordinal and branches on
 * the stored number, so its cases follow the constants themselves rather than their declaration
 * order.
 */
package com.CyleRia.RashidElMajid;

/**
 * Maps enum ordinals to the case numbers used by switches on PlayOrder, PlaylistStatus, PlayerState
 * and RepeatMode; ordinals not set stay 0.
 */
final class EnumSwitchMaps9 
{
    /**
     * Only this array is built at its declaration; the other three are created inside the static
     * block, each just before its own entries are written.
     */
    static final int[] $SwitchMap$com$CyleRia$RashidElMajid$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$CyleRia$RashidElMajid$PlaylistStatus;
    static final int[] $SwitchMap$com$CyleRia$RashidElMajid$PlayerState;
    static final int[] $SwitchMap$com$CyleRia$RashidElMajid$RepeatMode;

    static 
    {
        try 
        {
            // Each assignment has its own try, so a constant missing from the enum at run time,
            // which raises NoSuchFieldError, skips only its own slot and leaves the rest filled.
            $SwitchMap$com$CyleRia$RashidElMajid$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } 
        catch (NoSuchFieldError e) 
        {
        }
        try 
        {
            // Example: SHUFFLE's slot holds 2, so a switch on PlayOrder.SHUFFLE takes the branch
            // numbered 2.
            $SwitchMap$com$CyleRia$RashidElMajid$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } 
        catch (NoSuchFieldError e) 
        {
        }
        // Created here rather than at its declaration; writing its entries before this line would
        // throw NullPointerException.
        $SwitchMap$com$CyleRia$RashidElMajid$PlaylistStatus = new int[PlaylistStatus.values().length];
        try 
        {
            $SwitchMap$com$CyleRia$RashidElMajid$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } 
        catch (NoSuchFieldError e) 
        {
        }
        try 
        {
            $SwitchMap$com$CyleRia$RashidElMajid$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } 
        catch (NoSuchFieldError e) 
        {
        }
        try 
        {
            $SwitchMap$com$CyleRia$RashidElMajid$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } 
        catch (NoSuchFieldError e) 
        {
        }
        $SwitchMap$com$CyleRia$RashidElMajid$PlayerState = new int[PlayerState.values().length];
        try 
        {
            $SwitchMap$com$CyleRia$RashidElMajid$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } 
        catch (NoSuchFieldError e) 
        {
        }
        try 
        {
            $SwitchMap$com$CyleRia$RashidElMajid$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } 
        catch (NoSuchFieldError e) 
        {
        }
        try 
        {
            $SwitchMap$com$CyleRia$RashidElMajid$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } 
        catch (NoSuchFieldError e) 
        {
        }
        try 
        {
            // PlayerState constants not listed in this block keep the value 0.
            $SwitchMap$com$CyleRia$RashidElMajid$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } 
        catch (NoSuchFieldError e) 
        {
        }
        $SwitchMap$com$CyleRia$RashidElMajid$RepeatMode = new int[RepeatMode.values().length];
        try 
        {
            $SwitchMap$com$CyleRia$RashidElMajid$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } 
        catch (NoSuchFieldError e) 
        {
        }
        try 
        {
            $SwitchMap$com$CyleRia$RashidElMajid$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } 
        catch (NoSuchFieldError e) 
        {
        }
        try 
        {
            $SwitchMap$com$CyleRia$RashidElMajid$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } 
        catch (NoSuchFieldError e) 
        {
        }
    }
}
