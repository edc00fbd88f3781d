package cn.welbevo.apkupdate;

public final class R {
    private R() {
    }

    public static final class string {
        public static int apk_update_later = 2131427329;

        public static int apk_update_message = 2131427330;

        public static int apk_update_open = 2131427331;

        public static int apk_update_title = 2131427332;

        private string() {
        }
    }
}
