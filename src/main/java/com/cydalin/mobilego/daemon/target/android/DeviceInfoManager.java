/*
 * Collects a snapshot of the device into a DeviceInfo: build and system properties, telephony
 * identifiers, CPU and memory read from /proc through a child process, screen size, locale,
 * battery, root state, the first Google account and a Google services id. getDeviceInfo runs each
 * step synchronously. This includes a short wait for a battery broadcast, which shares
 * batteryLevel and mBatteryStatus with an anonymous receiver. The account and id lookups log their
 * failures and fall back to an empty string or null.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.cydalin.mobilego.daemon.log.Logger;
import com.cydalin.mobilego.daemon.cmd.RootManager;
import com.cydalin.mobilego.daemon.target.DeviceInfo;
import com.cydalin.mobilego.daemon.target.DeviceInfoSource;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

@SuppressLint("NewApi")
public class DeviceInfoManager implements DeviceInfoSource {

	private Context context;
	
	/**
	 * Volatile because the broadcast receiver writes it and the polling loop in getDeviceInfo
	 * reads it.
	 */
	volatile String batteryLevel;
	/**
	 * Keeps its previous value if no battery broadcast arrives in time.
	 */
	int mBatteryStatus = BatteryManager.BATTERY_STATUS_CHARGING;
	
	public DeviceInfoManager(Context context) {
		this.context = context;
	}

	/** 
     * when failed return null 
     */  
    private String getDeviceId(){  
    	 // The ContentResolver query passes android_id as the selection arguments; the result is
    	 // the number from column 1 in uppercase hex, so 255 becomes FF.
    	 String sId = null;
        long id;  
        Uri URI = Uri.parse("content://com.google.android.gsf.gservices");   
        String[] params = {"android_id"};  

        Cursor c = null;
        try {
        	c = context.getContentResolver().query(URI, null, null, params, null);  
            // A null cursor throws NullPointerException here, and the catch turns it into a
            // warning and a null result.
            if (c.moveToFirst() && c.getColumnCount() >= 2) {  
                id = Long.parseLong(c.getString(1));  
                sId = Long.toHexString(id).toUpperCase();
            }  
        } catch (Exception e) {
        	Logger.warn("getDeviceId Exception :" + e.toString());
        } 
        
        if (c != null) {
        	c.close();
        }
        
        return sId;  
    }
    
    /** 
     * when no Google account is found return an empty string 
     */  
    private String getGoogleAccount(){  
    	String googleAccount = "";
        try {
        	Account[] accounts = AccountManager.get(context).getAccounts();
        	if (accounts.length > 0) {
        		for (Account account : accounts) 
        		{
        			Logger.warn("account: " + account.name);
        		    // The first account of type com.google wins; the loop then stops.
        		    if(account.type.equalsIgnoreCase("com.google")) 
        		    {
        		    	googleAccount = account.name;
        		    	break;
        		    }
        		}
        	}
        	else
        	{
        		Logger.warn("getGoogleAccount, account list is empty");
        	}
        } catch (Exception e) {
        	Logger.warn("getGoogleAccount Exception :" + e.toString());
        } 
        
        return googleAccount;  
    }
    
    /**
     * Takes the text after ": " on the last line starting with Processor, so "Processor\t: ARMv7"
     * gives "ARMv7". With no such line, the whole command output is returned.
     */
    public String getCpuInfo() {  
    	String cpuinfo = "";
    	String[] cmds={ "/system/bin/cat", "/proc/cpuinfo" };
    	cpuinfo= runExecute(cmds,"/system/bin/");
        
        String[] lines=cpuinfo.split("\n");
        for(String line: lines) {
        	if (line.startsWith("Processor")) 
        		cpuinfo= line.substring(line.indexOf(":")+2);
        }
        return cpuinfo;  
    }
    
	@Override
	public DeviceInfo getDeviceInfo() {

		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		DeviceInfo info = new DeviceInfo();
		info.manufacturer = Build.MANUFACTURER;
		info.model = Build.MODEL;
		
		info.brand = Build.BRAND;
		// Each missing system property is left null; phone number, IMSI, country and operator
		// become "unknown" when null, but imei is stored as returned.
		info.bootloader = SystemProperties.get("ro.bootloader", null);
		info.radio = SystemProperties.get("gsm.version.baseband", null);
		info.display = SystemProperties.get("ro.product.display", null);
		
		info.phoneNumber = tm.getLine1Number();
		if (info.phoneNumber == null)
			info.phoneNumber = "unknown";
		info.imei = tm.getDeviceId();
		info.imsi = tm.getSubscriberId();
		if (info.imsi == null)
			info.imsi = "unknown";
		
		info.country = tm.getSimCountryIso();
		if (info.country == null)
			info.country = "unknown";
		info.operator = tm.getNetworkOperatorName();
		if (info.operator == null)
			info.operator = "unknown";
		
		info.osVersion = Build.VERSION.RELEASE;
		info.sdk = Build.VERSION.SDK_INT;
		
		info.processor = getCpuInfo();
		info.memTotal = getMemTotal();
		info.memFree = getMemFree();

		// hasPermanentMenuKey is only queried from Ice Cream Sandwich on, so on older levels
		// hasPermanent keeps its default.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				ViewConfiguration  cfg = ViewConfiguration.get(context);
				info.hasPermanent = cfg.hasPermanentMenuKey();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		int w = -1;
		int h = -1;
		boolean gotRealSize = false;
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// From Gingerbread MR1 the real size is tried first; getWidth and getHeight are used only
		// when that fails.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			RealDisplaySize realSize = new RealDisplaySize(this);
			gotRealSize = realSize.getRealPixels(display);
			if (gotRealSize) {
				w = realSize.widthPixels;
				h = realSize.heightPixels;
			}
		}

		if (!gotRealSize) {
			w = display.getWidth();
			h = display.getHeight();
		}

		// For rotation 0, 180 or any other value the two sides are swapped, and for 90 or 270 they
		// are kept. Example: 480 by 800 at ROTATION_0 is stored as width 800, height 480.
		switch (display.getOrientation()) {
		case Surface.ROTATION_90:
		case Surface.ROTATION_270:
			break;

		case Surface.ROTATION_0:
		case Surface.ROTATION_180:
		default:
			int temp = w;
			w = h;
			h = temp;
			break;
		}
		info.widthPixels = w;
		info.heightPixels = h;
		
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		String country = locale.getCountry();
		// Language and country joined by a hyphen, for example en-US; an empty country gives
		// "en-".
		info.locale = language+"-"+country;
		
		batteryLevel = null;
		BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				mBatteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
				// Integer percentage: level 45 with scale 50 gives "90%".
				batteryLevel=String.valueOf(level*100/scale)+"%";
			}
		};
		IntentFilter batteryFilter = new IntentFilter();
		batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the last battery state is delivered
		// soon after registration.
		context.registerReceiver(mBatInfoReceiver, batteryFilter);

		// wait up to about 100 ms for the battery broadcast
		int count = 0;
		do {
			try {
				Thread.sleep(10);
			} catch (InterruptedException exx) {
			}
		} while (batteryLevel == null && ++count <= 10);
		context.unregisterReceiver(mBatInfoReceiver);
		info.batteryLevel = batteryLevel;
		info.batteryStatus = mBatteryStatus;    //battery status
		boolean rootDetected = RootManager.isSuInstalled();
		// Encoded as "1" or "0" from whether su is found.
		info.phoneRoot = rootDetected?"1":"0";				//root detection


		info.myRoot = "0"; //jailbreak detection does not apply to Android
		
		info.googleAccount = getGoogleAccount();
		Logger.info("DeviceInfoCmdManager, googleAccount: " + info.googleAccount);
		info.deviceId = getDeviceId();
		Logger.info("DeviceInfoCmdManager, getDeviceId: " + info.deviceId);
		return info;
	}
	
	/**
	 * Spaces are removed before matching, so "MemFree:   1024 kB" gives "1024kB". With no MemFree
	 * line, the whole output is returned.
	 */
	public String getMemFree() {
		String result;
		String[] cmds={"/system/bin/cat", "/proc/meminfo"};
		result= runExecute(cmds,"/system/bin/");
		String[] lines=result.split("\n");
        for(String line: lines) {
        	line = line.replaceAll(" ", "");
        	if (line.startsWith("MemFree"))
        		result= line.substring(line.indexOf(":")+1);
        }
		return result;
	}

	/**
	 * Same parsing as getMemFree, keyed on the MemTotal line.
	 */
	public String getMemTotal() {
		String result;
		String[] cmds={"/system/bin/cat", "/proc/meminfo"};
		result=runExecute(cmds,"/system/bin/");
		String[] lines=result.split("\n");
        for(String line: lines) {
        	line = line.replaceAll(" ", "");
        	if (line.startsWith("MemTotal"))
        		result= line.substring(line.indexOf(":")+1);//MemTotal:         255712 kB
        }
		return result;
	}
	
	/**
	 * Runs only when directoryPath is not null; otherwise, or on any exception, it returns
	 * whatever output was read so far, possibly "". Standard error is merged into the output read.
	 */
	public String runExecute(String[] commands,
			String directoryPath) {
		String result = "";
		ProcessBuilder processBuilder = null;
		Process process = null;
		InputStream inputStream = null;
		try {
			processBuilder = new ProcessBuilder(commands);
			//if directory path is not null
			if (directoryPath != null) {
				processBuilder.directory(new File(directoryPath));
				processBuilder.redirectErrorStream(true); 
				process = processBuilder.start();
				//get the Standard output stream 
				inputStream = process.getInputStream();
				byte[] buffer = new byte[1024];
				int read;
				while ((read = inputStream.read(buffer)) != -1) {
					result = result + new String(buffer, 0, read);
				}
			}
			if (inputStream != null)
				inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
