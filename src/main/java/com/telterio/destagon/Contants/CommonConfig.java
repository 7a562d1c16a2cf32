package com.telterio.destagon.Contants;

public class CommonConfig {
	
	/**
	 * The id of the APK download's notification.
	 */
	public static int downloadNotifyId=1;

}
