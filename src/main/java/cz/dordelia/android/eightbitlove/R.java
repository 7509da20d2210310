package cz.dordelia.android.eightbitlove;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static final int frame1 = 0x7f070000;
        public static final int frame2 = 0x7f070001;
        public static final int frame3 = 0x7f070002;
        public static final int frame4 = 0x7f070003;
        public static final int frame5 = 0x7f070004;
        public static final int frame6 = 0x7f070005;
        public static final int frame7 = 0x7f070006;
        public static final int frame8 = 0x7f070007;
        public static final int launcher = 0x7f070008;
        public static final int pause = 0x7f070009;
        public static final int play = 0x7f07000a;
        public static final int sound_off = 0x7f07000b;
        public static final int sound_on = 0x7f07000c;
        public static final int stop = 0x7f07000d;
    }
    public static final class id {
        private id() {}
        public static final int main_btn_playpause = 0x7f020000;
        public static final int main_btn_privacy = 0x7f020001;
        public static final int main_btn_sound = 0x7f020002;
        public static final int main_btn_stop = 0x7f020003;
        public static final int main_overlay = 0x7f020004;
        public static final int main_viewer = 0x7f020005;
    }
    public static final class layout {
        private layout() {}
        public static final int main = 0x7f030000;
    }
    public static final class raw {
        private raw() {}
        public static final int intro = 0x7f040000;
        public static final int loop = 0x7f040001;
    }
    public static final class string {
        private string() {}
        public static final int app_title = 0x7f050000;
        public static final int btn_ok = 0x7f050001;
        public static final int hint = 0x7f050002;
        public static final int privacy_text = 0x7f050003;
        public static final int privacy_title = 0x7f050004;
    }
    public static final class style {
        private style() {}
        public static final int ThemeNoBarFullscreen = 0x7f060000;
    }
}
