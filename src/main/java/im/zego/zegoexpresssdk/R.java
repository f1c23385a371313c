package im.zego.zegoexpresssdk;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131689499;

        private string() {
        }
    }
}
