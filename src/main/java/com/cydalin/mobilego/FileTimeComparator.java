/*
 * Orders files by last-modified time, so sorting a list with it puts the oldest file first. The
 * CrashHandler it receives is only stored.
 */
package com.cydalin.mobilego;

import java.io.File;
import java.util.Comparator;

class FileTimeComparator implements Comparator<File>
{

    final CrashHandler handler;

    FileTimeComparator(CrashHandler handler)
    {
        this.handler = handler;
    }


    /**
     * Compares the two long timestamps directly instead of subtracting them, so a large gap cannot
     * overflow an int result; equal times give 0.
     */
    public int compareLastModified(File first, File second)
    {
        if (first.lastModified() > second.lastModified())
            return 1;
        if (first.lastModified() < second.lastModified())
            return -1;
        return 0;
    }

    @Override
    public int compare(File first, File second)
    {
        return compareLastModified(first, second);
    }
}
