package com.cydalin.mobilego.daemon.target;

/**
 * The phone as deviceinfo reports it, and the battery and screen states pushed as they change
 * (batteryState holds a BatteryLevel or a ScreenState).
 */
public class DeviceInfo implements DataRecord {
	public String manufacturer;
	public String model;
	public String brand;
	public String imei;
	public String imsi;
	public String country;
	public String bootloader;
	public String radio;
	public String operator;
	public String osVersion;
	public int sdk;
	public String processor;
	public String memTotal;
	public String memFree;
	public boolean hasPermanent;
	public String phoneNumber;
	public String display;
	public String batteryLevel;
	public int batteryStatus;
	public int heightPixels;
	public int widthPixels;
	public String locale;
	public String phoneRoot;
	public String myRoot;
	public String googleAccount;
	public String deviceId;
	public Enum<?> batteryState;
}
