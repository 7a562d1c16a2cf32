/*
 * Fixed int constants, one per drawable name, listed alphabetically with values ascending in the
 * same order. Each is a compile-time constant, so javac copies the value into every class that
 * reads it. A change here takes effect in those classes only after they are recompiled.
 */
package com.telterio.resource.ids;

public final class DrawableIds {
    public static final int camera = 2130837540;
    public static final int common_btn01_normal = 2130837568;
    public static final int common_btn01_press = 2130837569;
    public static final int common_btn_back = 2130837570;
    public static final int common_btn_back_press = 2130837571;
    public static final int common_checkicon = 2130837574;
    public static final int default_ptr_flip = 2130837602;
    public static final int default_ptr_rotate = 2130837603;
    public static final int friend_circlebg1 = 2130837607;
    public static final int friend_circlebg2 = 2130837608;
    /**
     * The seven ic_dialog_voice entries take consecutive values, 2130837644 to 2130837650, in name
     * order.
     */
    public static final int ic_dialog_voice2 = 2130837644;
    public static final int ic_dialog_voice2_1 = 2130837645;
    public static final int ic_dialog_voice2_2 = 2130837646;
    public static final int ic_dialog_voice2_3 = 2130837647;
    public static final int ic_dialog_voice_1 = 2130837648;
    public static final int ic_dialog_voice_2 = 2130837649;
    public static final int ic_dialog_voice_3 = 2130837650;
    public static final int ic_launcher = 2130837672;
    public static final int ic_loading_progress = 2130837673;
    public static final int indicator_arrow = 2130837695;
    public static final int indicator_bg_bottom = 2130837696;
    public static final int indicator_bg_top = 2130837697;
    /**
     * p_boy, p_dad, p_girl, p_mom and pic take consecutive values in name order.
     */
    public static final int p_boy = 2130837718;
    public static final int p_dad = 2130837719;
    public static final int p_girl = 2130837720;
    public static final int p_mom = 2130837721;
    public static final int pic = 2130837722;
    public static final int settings_item_bg_pressed = 2130837727;
    public static final int video_recorder_start_btn = 2130837735;
    public static final int video_recorder_stop_btn = 2130837736;
    public static final int z_pop_back = 2130837750;
    public static final int z_selector_reply = 2130837752;
    /**
     * PullRefreshIds also declares z_widget_loading_progress with a different value, so callers
     * get the value of whichever class they reference.
     */
    public static final int z_widget_loading_progress = 2130837769;
    public static final int z_widget_pop_bg = 2130837770;
}
