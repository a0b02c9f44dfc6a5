package com.cydalin.mobilego.daemon.target;

/**
 * The phone's alarm clock (AlarmSetter): alarms are handed to the clock app.
 */
public interface AlarmClockStore {
	int getCount();

	DataRecord[] getAll();

	int add(DataRecord record);

	int setAlarms(DataRecord[] records);

	int dismissAlarm(DataRecord record);

	int updateAlarm(DataRecord record);
}
