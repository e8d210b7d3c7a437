package com.garlario.mobilesdk;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static int cancelButton = 0x7f08008a;
    }

    public static final class layout {
        private layout() {}

        public static int bottom_sheet_bottom = 0x7f0b001d;
    }
}
