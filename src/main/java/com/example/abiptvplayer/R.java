package com.example.abiptvplayer;

public final class R {
    private R() {}

    public static final class color {
        public static int splash_background = 0x7f06008a;

        private color() {}
    }

    public static final class drawable {
        public static int app_logo = 0x7f080050;
        public static int ic_launcher_background = 0x7f080124;
        public static int ic_launcher_foreground = 0x7f080125;
        public static int splash_screen = 0x7f08020d;
        public static int splash_screen_landscape = 0x7f08020e;
        public static int transparent_icon = 0x7f080212;

        private drawable() {}
    }

    public static final class id {
        public static int fullscreenPlayerView = 0x7f0b00ca;

        private id() {}
    }

    public static final class layout {
        public static int fullscreen_player_view = 0x7f0d002d;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_foreground = 0x7f0e0001;
        public static int ic_launcher_round = 0x7f0e0002;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f10001e;

        private string() {}
    }

    public static final class style {
        public static int Theme_Abiptvplayer = 0x7f110137;
        public static int Theme_Abiptvplayer_Splash = 0x7f110138;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;

        private xml() {}
    }
}
