package com.cydalin.mobilego.daemon.converter;

import com.a.a.a.h;
import com.a.a.a.i;
import com.a.a.c.b_2;
import com.a.a.c.c;
import com.cydalin.mobilego.daemon.target.AppPageResult;
import com.cydalin.mobilego.daemon.target.DataCounts;
import com.cydalin.mobilego.daemon.target.DeviceInfo;
import com.cydalin.mobilego.daemon.target.DeviceInfo2;
import com.cydalin.mobilego.daemon.target.RotationInfo;
import com.cydalin.mobilego.daemon.log.Logger;

/**
 * Write-only converter for four payload types. Each is written under a "deviceinfo" node.
 */
public class DeviceInfoSerializer extends AbstractInfoConverter {
    /**
     * Writes the four numbers of an AppPageResult under nodeName. A null result writes nothing.
     */
    private void writeStorageInfo(c writer, AppPageResult result, String nodeName) {
        if (result != null) {
            writer.a(nodeName);

            writeField("length", String.valueOf(result.length), writer);
            writeField("size", String.valueOf(result.size), writer);
            writeField("sdPathSize", String.valueOf(result.sdPathSize), writer);
            writeField("sdextPathSize", String.valueOf(result.sdExtPathSize), writer);
            writer.a();
        }
    }

    /**
     * Reading is not supported and always returns null.
     */
    @Override
    public Object a(b_2 reader, i context) {
        return null;
    }

    /**
     * Only the first matching instanceof branch runs. An entity of none of the four types opens no
     * node, but the writer.a() at the end still runs.
     */
    @Override
    public void a(Object entity, c writer, h context) {
        if (entity instanceof DeviceInfo) {
            writer.a("deviceinfo");
            DeviceInfo info = (DeviceInfo) entity;
            writeField("manufacturer", info.manufacturer, writer);
            writeField("model", info.model, writer);
            writeField("brand", info.brand, writer);
            writeField("imei", info.imei, writer);
            writeField("imsi", info.imsi, writer);
            writeField("country", info.country, writer);
            writeField("bootloader", info.bootloader, writer);
            writeField("radio", info.radio, writer);
            writeField("operator", info.operator, writer);
            writeField("osversion", info.osVersion, writer);
            writeField("sdk", Integer.valueOf(info.sdk), writer);
            writeField("processor", info.processor, writer);
            writeField("memtotal", info.memTotal, writer);
            writeField("memfree", info.memFree, writer);
            writeField("haspermanent", Boolean.valueOf(info.hasPermanent), writer);
            writeField("number", info.phoneNumber, writer);
            writeField("display", info.display, writer);
            writeField("batterylevel", info.batteryLevel, writer);
            writeField("batterystatus", Integer.valueOf(info.batteryStatus), writer);
            writeField("heightpixels", String.valueOf(info.heightPixels), writer);
            writeField("widthpixels", String.valueOf(info.widthPixels), writer);
            writeField("locale", info.locale, writer);
            writeField("phoneroot", info.phoneRoot, writer);
            writeField("myroot", info.myRoot, writer);
            // Logs the account value before it is written.
            Logger.info("googleAccount: " + info.googleAccount);
            writeField("googleaccount", info.googleAccount, writer);
            writeField("deviceid", info.deviceId, writer);
        } else if (entity instanceof DataCounts) {
            writer.a("deviceinfo");
            DataCounts dataCounts = (DataCounts) entity;
            // Each count block is written only when its count is non-null. The mms size is written
            // only together with the mms count.
            if (dataCounts.contactCount != null) {
                writer.a("contact");
                writeField("length", dataCounts.contactCount, writer);
                writer.a();
            }
            if (dataCounts.smsCount != null) {
                writer.a("sms");
                writeField("length", dataCounts.smsCount, writer);
                writer.a();
            }
            if (dataCounts.mmsCount != null) {
                writer.a("mms");
                writeField("length", dataCounts.mmsCount, writer);
                writeField("size", dataCounts.mmsSize, writer);
                writer.a();
            }
            if (dataCounts.callLogCount != null) {
                writer.a("calllog");
                writeField("length", dataCounts.callLogCount, writer);
                writer.a();
            }
            if (dataCounts.eventCount != null) {
                writer.a("event");
                writeField("length", dataCounts.eventCount, writer);
                writer.a();
            }
            if (dataCounts.contactGroupCount != null) {
                writer.a("contactgroup");
                writeField("length", dataCounts.contactGroupCount, writer);
                writer.a();
            }
            writeStorageInfo(writer, dataCounts.installedAppStats, "installedappinfo");
            writeStorageInfo(writer, dataCounts.imageStats, "image");
            writeStorageInfo(writer, dataCounts.audioStats, "audio");
            writeStorageInfo(writer, dataCounts.videoStats, "video");
            writeStorageInfo(writer, dataCounts.allInstalledAppStats, "allinstalledappinfo");
        } else if (entity instanceof RotationInfo) {
            writer.a("deviceinfo");
            RotationInfo rotationInfo = (RotationInfo) entity;
            writeField("rotation", Integer.valueOf(rotationInfo.rotation), writer);
        } else if (entity instanceof DeviceInfo2) {
            DeviceInfo2 deviceInfo2 = (DeviceInfo2) entity;
            writer.a("deviceinfo");
            writeField("isrunning", Boolean.valueOf(deviceInfo2.isRunning), writer);
        }
        // Closes the "deviceinfo" node opened by whichever branch ran.
        writer.a();
    }

    @Override
    public boolean a(Class type) {
        // Must list the same four types as the branches above, or a type is accepted that writes
        // an unbalanced close.
        return DeviceInfo.class.isAssignableFrom(type) || DataCounts.class.isAssignableFrom(type) || RotationInfo.class.isAssignableFrom(type) || DeviceInfo2.class.isAssignableFrom(type);
    }
}
