/*
 * Lets EventMapper keep event dates as millisecond strings on the devices it selects, while
 * records carry yyyy-MM-dd text. Both directions use GMT, so a date does not shift with the device
 * time zone.
 */
package com.cydalin.mobilego.daemon.target.android;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

// Converts between stored milliseconds and yyyy-MM-dd dates in GMT
class EventDateFormatter implements TextConverter {
    private SimpleDateFormat dateFormat;
    final EventMapper owner;

    public EventDateFormatter(EventMapper eventMapper) {
        this.owner = eventMapper;
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // GMT keeps a round trip stable on any device: convertFrom("1970-01-02") gives "86400000",
        // and convertTo("86400000") gives "1970-01-02".
        this.dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @Override
    public String convertFrom(String date) {
        String result;
        // An event without a date stays without one, as in convertTo.
        if (date == null)
            return date;
        try {
            Date parsed = this.dateFormat.parse(date);
            result = String.valueOf(parsed.getTime());
            return result;
        } catch (ParseException e) {
            // Text that does not parse as a date is passed through unchanged.
            result = date;
        }
        return result;
    }

    @Override
    public String convertTo(String date) {
        String result;
        if (date != null)
            try {
                long millis = Long.parseLong(date);
                Date parsed = new Date(millis);
                result = this.dateFormat.format(parsed);
            } catch (NumberFormatException e) {
                // A value that is not a whole number, such as one already in yyyy-MM-dd form, is
                // returned as it is.
                result = date;
            }
        else
            result = date;
        return result;
    }
}
