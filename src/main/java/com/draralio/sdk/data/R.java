package com.draralio.sdk.data;

public final class R {
    public static final class anim {
        public static final int bottom_in=0x7f050018;
        public static final int bottom_out=0x7f050019;
    }
    public static final class color {
        public static final int black_transparent=0x7f0e0025;
        public static final int transparent=0x7f0e0166;
        public static final int white=0x7f0e019f;
    }
    public static final class drawable {
        public static final int background_black_transparent_round9=0x7f02005c;
    }
    public static final class id {
        public static final int loading=0x7f100235;
        public static final int loading_text=0x7f10034f;
    }
    public static final class layout {
        public static final int layout_loading=0x7f04008a;
        public static final int refresh_head_layout=0x7f0400f5;
    }
    public static final class string {
        public static final int app_name=0x7f090065;
    }
    public static final class style {
        public static final int AlertDialogTransparent=0x7f0b00af;
        public static final int WhiteTheme=0x7f0b016e;
    }
}
