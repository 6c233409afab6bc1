package com.umeng;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131820646;
        public static final int umeng_socialize_sharetodouban = 2131821007;
        public static final int umeng_socialize_sharetolinkin = 2131821008;
        public static final int umeng_socialize_sharetorenren = 2131821009;
        public static final int umeng_socialize_sharetosina = 2131821010;
        public static final int umeng_socialize_sharetotencent = 2131821011;
        public static final int umeng_socialize_sharetotwitter = 2131821012;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_UMDefault = 2131886512;
        public static final int umeng_socialize_popup_dialog = 2131886668;

        private style() {
        }
    }

    public static final class layout {
        public static final int socialize_share_menu_item = 2131493157;
        public static final int umeng_socialize_oauth_dialog = 2131493177;
        public static final int umeng_socialize_share = 2131493178;

        private layout() {
        }
    }

    public static final class id {
        public static final int progress_bar_parent = 2131296815;
        public static final int root = 2131296937;
        public static final int socialize_image_view = 2131296982;
        public static final int socialize_text_view = 2131296983;
        public static final int umeng_back = 2131297244;
        public static final int umeng_del = 2131297245;
        public static final int umeng_image_edge = 2131297246;
        public static final int umeng_share_btn = 2131297247;
        public static final int umeng_share_icon = 2131297248;
        public static final int umeng_socialize_follow = 2131297249;
        public static final int umeng_socialize_follow_check = 2131297250;
        public static final int umeng_socialize_share_bottom_area = 2131297251;
        public static final int umeng_socialize_share_edittext = 2131297252;
        public static final int umeng_socialize_share_titlebar = 2131297253;
        public static final int umeng_socialize_share_word_num = 2131297254;
        public static final int umeng_socialize_titlebar = 2131297255;
        public static final int umeng_title = 2131297256;
        public static final int umeng_web_title = 2131297257;
        public static final int webView = 2131297287;

        private id() {
        }
    }

    public static final class drawable {
        public static final int umeng_socialize_back_icon = 2131231206;
        public static final int umeng_socialize_btn_bg = 2131231207;
        public static final int umeng_socialize_copy = 2131231208;
        public static final int umeng_socialize_copyurl = 2131231209;
        public static final int umeng_socialize_delete = 2131231210;
        public static final int umeng_socialize_edit_bg = 2131231211;
        public static final int umeng_socialize_menu_default = 2131231213;
        public static final int umeng_socialize_more = 2131231214;
        public static final int umeng_socialize_share_music = 2131231215;
        public static final int umeng_socialize_share_video = 2131231216;
        public static final int umeng_socialize_share_web = 2131231217;

        private drawable() {
        }
    }
}
