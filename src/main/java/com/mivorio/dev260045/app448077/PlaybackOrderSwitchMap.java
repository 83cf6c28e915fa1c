package com.mivorio.dev260045.app448077;

final class PlaybackOrderSwitchMap {

    /**
     * Maps each PlaybackOrder ordinal to a case number from 1 to 3; 0 means no case.
     */
    static final int[] $SWITCH_TABLE$PlaybackOrder;

    static {
        $SWITCH_TABLE$PlaybackOrder = new int[PlaybackOrder.values().length];
        try {
            // Each entry is guarded, so a constant missing at run time leaves its slot 0 instead
            // of failing class initialization.
            $SWITCH_TABLE$PlaybackOrder[PlaybackOrder.RANDOM.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) {
            ;
        }
        try {
            $SWITCH_TABLE$PlaybackOrder[PlaybackOrder.SEQUENTIAL.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) {
            ;
        }
        try {
            $SWITCH_TABLE$PlaybackOrder[PlaybackOrder.SHUFFLE.ordinal()] = 3;
        } catch (NoSuchFieldError ignore) {
            ;
        }
    }
}
