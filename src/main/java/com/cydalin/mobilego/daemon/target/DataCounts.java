package com.cydalin.mobilego.daemon.target;

/**
 * How many records each module holds; a count left null is not reported.
 */
public class DataCounts implements DataRecord {
	public String contactCount;
	public String contactGroupCount;
	public String groupMemberCount;
	public String ungroupedCount;
	public String smsCount;
	public String mmsCount;
	public String mmsSize;
	public String callLogCount;
	public String eventCount;
	public AppStats installedAppStats;
	public AppStats allInstalledAppStats;
	public AppStats audioStats;
	public AppStats videoStats;
	public AppStats imageStats;
}
