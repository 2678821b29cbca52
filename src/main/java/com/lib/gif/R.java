package com.lib.gif;

public final class R {
    public static final class drawable {
        public static final int app_icon=0x7f020004;
    }
}
