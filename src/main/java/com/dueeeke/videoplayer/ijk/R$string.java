/*
 * Holds one Android string resource ID; the class cannot be instantiated.
 */
package com.dueeeke.videoplayer.ijk;

public final class R$string {
    public static final int ijkplayer_dummy = 2131755093;

    private R$string() {
    }
}
