package cn.welbevo.icurrency;

public final class R {
    private R() { }

    public static final class drawable {
        private drawable() { }

        public static int icon = 0x7f08001f;
    }

    public static final class style {
        private style() { }

        public static int AppTheme = 0x7f0c0000;
    }
}
