package com.cydalin.mobilego.daemon.target.android;

/**
 * Note rows: the text in data1, as website rows.
 */
class NoteHelper extends WebsiteDataHandler {
    NoteHelper(AndroidContactTarget contactTarget) {
        super(contactTarget);
    }

    @Override
    protected String getMimeType() {
        return "vnd.android.cursor.item/note";
    }
}
