package com.renvivex.libscreencamera;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static final int slide_in_left = 2130771995;
        public static final int slide_out_right = 2130771997;
    }

    public static final class id {
        private id() {
        }

        public static final int icon = 2131296810;
        public static final int title = 2131297834;
    }
}
