/*
 * Android resource IDs for four view attributes; the private constructor blocks instantiation.
 */
package com.dueeeke.videoplayer.ijk;

public final class R$attr {
    public static final int enableAudioFocus = 2130903336;
    public static final int looping = 2130903580;
    public static final int playerBackgroundColor = 2130903690;
    public static final int screenScaleType = 2130903726;

    private R$attr() {
    }
}
