package com.cydalin.mobilego.daemon.target.android;

/**
 * Nickname rows: the text in data1, as website rows.
 */
class NicknameHelper extends WebsiteDataHandler {
    NicknameHelper(AndroidContactTarget contactTarget) {
        super(contactTarget);
    }

    @Override
    protected String getMimeType() {
        return "vnd.android.cursor.item/nickname";
    }
}
