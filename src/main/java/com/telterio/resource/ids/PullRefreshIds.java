/*
 * Fixed int constants for pull-to-refresh names. Ten of them, covering the default, header and
 * footer variants in both orientations, take consecutive values from 2130903093 to 2130903102 in
 * name order.
 */
package com.telterio.resource.ids;

public final class PullRefreshIds {
    public static final int pull_to_refresh_default_horizontal = 2130903093;
    public static final int pull_to_refresh_default_vertical = 2130903094;
    public static final int pull_to_refresh_footer_horizontal_custom = 2130903095;
    public static final int pull_to_refresh_footer_horizontal_none = 2130903096;
    public static final int pull_to_refresh_footer_vertical_custom = 2130903097;
    public static final int pull_to_refresh_footer_vertical_none = 2130903098;
    public static final int pull_to_refresh_header_horizontal_custom = 2130903099;
    public static final int pull_to_refresh_header_horizontal_none = 2130903100;
    public static final int pull_to_refresh_header_vertical_custom = 2130903101;
    public static final int pull_to_refresh_header_vertical_none = 2130903102;
    /**
     * Its value differs from the DrawableIds constant of the same name, so the two cannot be
     * swapped for each other.
     */
    public static final int z_widget_loading_progress = 2130903157;
}
