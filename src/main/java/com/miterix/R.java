package com.miterix;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int event_network_state_changed = 0x7f12009d;

        private string() {
        }
    }
}
