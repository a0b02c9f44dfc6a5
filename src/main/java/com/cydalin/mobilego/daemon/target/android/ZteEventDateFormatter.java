/*
 * Used by EventMapper on V880 models to convert event dates between yyyy-MM-dd text and the same
 * date followed by a fixed midnight time suffix. Both parsing and formatting use the device's
 * default time zone, so a round trip keeps the date.
 */
package com.cydalin.mobilego.daemon.target.android;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class ZteEventDateFormatter implements TextConverter {
    private SimpleDateFormat dateFormat;
    final EventMapper owner;
    private final String timeSuffix = "T00:00:00.000Z";

    public ZteEventDateFormatter(EventMapper eventMapper) {
        this.owner = eventMapper;
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public String convertFrom(String date) {
        String formatted;
        String result = date;
        if (date != null)
            try {
                Date parsed = this.dateFormat.parse(date);
                formatted = this.dateFormat.format(parsed);
                // For example, "2012-05-07" becomes "2012-05-07T00:00:00.000Z". Parsing is
                // lenient, so "2012-13-01" is normalised to "2013-01-01" first. Text that does not
                // parse is returned unchanged.
                result = formatted + timeSuffix;
                return result;
            } catch (ParseException e) {
            }
        return result;
    }

    @Override
    public String convertTo(String date) {
        String formatted;
        String result = date;
        if (date != null)
            try {
                // parse reads only the leading date and ignores the rest, so
                // "2012-05-07T00:00:00.000Z" gives back "2012-05-07".
                Date parsed = this.dateFormat.parse(date);
                formatted = this.dateFormat.format(parsed);
                result = formatted;
            } catch (ParseException e) {
                result = date;
            }
        return result;
    }
}
