package com.telterio.destagon.Contants;

public class CommonConfig {
	
	/**
	 * Mutable process-wide static that starts at 1; any code can change it.
	 */
	public static int initialFlag=1;

}
