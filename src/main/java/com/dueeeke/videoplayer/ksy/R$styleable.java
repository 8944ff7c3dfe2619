/*
 * The four attribute IDs as one array plus index constants: VideoView[VideoView_screenScaleType]
 * is VideoView[3], the screenScaleType attribute ID.
 */
package com.dueeeke.videoplayer.ksy;

public final class R$styleable {
    public static final int VideoView_enableAudioFocus = 0;
    public static final int VideoView_looping = 1;
    public static final int VideoView_playerBackgroundColor = 2;
    public static final int VideoView_screenScaleType = 3;
    public static final int[] VideoView = {2130903336, 2130903580, 2130903690, 2130903726};

    private R$styleable() {
    }
}
