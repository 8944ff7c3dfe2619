/*
 * Six consecutive Android view resource IDs, with the same values as the ijk package's R$id;
 * constants only.
 */
package com.dueeeke.videoplayer.ksy;

public final class R$id {
    public static final int type_16_9 = 2131231437;
    public static final int type_4_3 = 2131231438;
    public static final int type_center_crop = 2131231439;
    public static final int type_default = 2131231440;
    public static final int type_match_parent = 2131231441;
    public static final int type_original = 2131231442;

    private R$id() {
    }
}
