package com.draralio.sdk.common;

public final class R {
    public static final class anim {
        public static final int bottom_in = 2131034136;
        public static final int bottom_out = 2131034137;
    }

    public static final class color {
        public static final int black_transparent = 2131623973;

        public static final int transparent = 2131624294;

        public static final int white = 2131624351;
    }

    public static final class drawable {
        public static final int background_black_transparent_round9 = 2130837596;
    }

    public static final class id {
        public static final int loading = 2131755573;
        public static final int loading_text = 2131755855;
    }

    public static final class layout {
        public static final int layout_loading = 2130968714;
        public static final int refresh_head_layout = 2130968821;
    }

    public static final class string {
        public static final int app_name = 2131296357;
    }

    public static final class style {
        public static final int WhiteTheme = 2131427694;
        public static final int AlertDialogTransparent = 2131427503;
    }
}
