/*
 * Fixed int constants, one per animation name, with values ascending in the same order as the
 * names. As compile-time constants, their values are copied into any class that uses them.
 */
package com.telterio.resource.ids;

public final class AnimationIds {
    public static final int slide_in_from_bottom = 2130968576;
    public static final int slide_in_from_top = 2130968577;
    public static final int slide_out_to_bottom = 2130968578;
    public static final int slide_out_to_top = 2130968579;
    public static final int v_popup_enter = 2130968580;
    public static final int v_popup_exit = 2130968581;
    public static final int z_progress_voice_others = 2130968584;
    public static final int z_progress_voice_user = 2130968585;
}
