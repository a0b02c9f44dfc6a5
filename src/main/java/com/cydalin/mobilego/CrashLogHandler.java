/*
 * Holds one lazily created shared instance of this CrashHandler subclass. configure points a given
 * handler at an "MGC_CrashLog" folder on external storage and caps it at five logs; cleanOldLogs
 * does nothing.
 */
package com.cydalin.mobilego;

import android.os.Environment;

import java.io.File;

public class CrashLogHandler extends CrashHandler
{

    public static CrashLogHandler instance;

    private CrashLogHandler()
    {
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static CrashLogHandler getInstance()
    {
        if (instance == null)
            instance = new CrashLogHandler();
        return instance;
    }

    @Override
    public void configure(CrashHandler handler)
    {
        // A null handler is ignored and nothing is configured.
        if (handler != null)
        {
            handler.setLogDirectory(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "MGC_CrashLog");
            handler.setMaxLogCount(5);
        }
    }

    @Override
    public void cleanOldLogs(File olderFile, File targetFile)
    {
    }

}
