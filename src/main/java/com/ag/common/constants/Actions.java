package com.ag.common.constants;

public class Actions {
	public static final String ACTION_WORK_CHANGED = com.ag.common.constant.Actions.WORK_STATUS_CHANGED;
}
