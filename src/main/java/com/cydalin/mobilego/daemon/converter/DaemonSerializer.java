package com.cydalin.mobilego.daemon.converter;

import com.a.a.a.h;
import com.a.a.a.i;
import com.a.a.c.b_2;
import com.a.a.c.c;
import com.cydalin.mobilego.daemon.target.DaemonInfo;

/**
 * Write-only converter. Reading always returns null.
 */
public class DaemonSerializer extends AbstractInfoConverter {
    @Override
    public Object a(b_2 reader, i context) {
        return null;
    }

    @Override
    public void a(Object deviceInfo, c writer, h context) {
        // A null info throws before any node is opened.
        DaemonInfo info = (DaemonInfo) deviceInfo;
        writer.a("daemon");
        writeField("versionname", info.versionName, writer);
        writeField("versioncode", info.versionCode, writer);
        writer.a();
    }

    @Override
    public boolean a(Class type) {
        return DaemonInfo.class.isAssignableFrom(type);
    }
}
