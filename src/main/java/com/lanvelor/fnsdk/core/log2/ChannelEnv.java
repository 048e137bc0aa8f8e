package com.lanvelor.fnsdk.core.log2;

/**
 * The channel's ids that each log2 record carries.
 */
public class ChannelEnv {
	/**
	 * FNLog2Manager prints projectId in every record, as set at that moment.
	 */
	public static String projectId = "";
	public static String rid = "";
}
