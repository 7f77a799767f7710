package kr.co.seltetro.f3render;

public final class R {
    public static final class drawable {
        public static final int apptheme_edit_text_holo_light=2131099731;
        public static final int apptheme_textfield_activated_holo_light=2131099732;
        public static final int apptheme_textfield_default_holo_light=2131099733;
        public static final int apptheme_textfield_disabled_focused_holo_light=2131099734;
        public static final int apptheme_textfield_disabled_holo_light=2131099735;
        public static final int apptheme_textfield_focused_holo_light=2131099736;
    }

    public static final class id {
        public static final int confirm_button=2131165243;
        public static final int content_edit_text=2131165246;
    }

    public static final class layout {
        public static final int n2support_extra_edit_text_layout = 2131296298;
    }

    public static final class string {
        public static final int n2support_extra_edit_button_string=2131427424;
    }
}
