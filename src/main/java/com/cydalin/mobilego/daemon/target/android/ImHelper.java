package com.cydalin.mobilego.daemon.target.android;

/**
 * IM rows: laid out as email rows (data1 the handle, data2 a type code, data3 a custom label).
 */
class ImHelper extends EmailMapper {
    ImHelper(AndroidContactTarget contactTarget) {
        super(contactTarget);
    }

    @Override
    protected String getMimeType() {
        return "vnd.android.cursor.item/im";
    }
}
