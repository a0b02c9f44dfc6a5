package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.AppStats;
import com.cydalin.mobilego.daemon.target.DataCounts;
import com.cydalin.mobilego.daemon.target.DeviceInfo;
import com.cydalin.mobilego.daemon.target.NotifyServiceState;
import com.cydalin.mobilego.daemon.target.RotationInfo;
import com.cydalin.mobilego.daemon.log.Logger;

/**
 * Write-only converter for four payload types. Each is written under a "deviceinfo" node.
 */
public class DeviceInfoSerializer extends BaseConverter {
    /**
     * Writes the four numbers of an AppStats under nodeName. Null stats write nothing.
     */
    private void writeStats(HierarchicalStreamWriter writer, AppStats stats, String nodeName) {
        if (stats != null) {
            writer.startNode(nodeName);

            writeValue("length", String.valueOf(stats.count), writer);
            writeValue("size", String.valueOf(stats.totalSize), writer);
            writeValue("sdPathSize", String.valueOf(stats.primarySize), writer);
            writeValue("sdextPathSize", String.valueOf(stats.secondarySize), writer);
            writer.endNode();
        }
    }

    /**
     * Reading is not supported and always returns null.
     */
    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        return null;
    }

    /**
     * Only the first matching instanceof branch runs. An entity of none of the four types opens no
     * node, but the writer.endNode() at the end still runs.
     */
    @Override
    public void marshal(Object entity, HierarchicalStreamWriter writer, MarshallingContext context) {
        if (entity instanceof DeviceInfo) {
            writer.startNode("deviceinfo");
            DeviceInfo info = (DeviceInfo) entity;
            writeValue("manufacturer", info.manufacturer, writer);
            writeValue("model", info.model, writer);
            writeValue("brand", info.brand, writer);
            writeValue("imei", info.imei, writer);
            writeValue("imsi", info.imsi, writer);
            writeValue("country", info.country, writer);
            writeValue("bootloader", info.bootloader, writer);
            writeValue("radio", info.radio, writer);
            writeValue("operator", info.operator, writer);
            writeValue("osversion", info.osVersion, writer);
            writeValue("sdk", Integer.valueOf(info.sdk), writer);
            writeValue("processor", info.processor, writer);
            writeValue("memtotal", info.memTotal, writer);
            writeValue("memfree", info.memFree, writer);
            writeValue("haspermanent", Boolean.valueOf(info.hasPermanent), writer);
            writeValue("number", info.phoneNumber, writer);
            writeValue("display", info.display, writer);
            writeValue("batterylevel", info.batteryLevel, writer);
            writeValue("batterystatus", Integer.valueOf(info.batteryStatus), writer);
            writeValue("heightpixels", String.valueOf(info.heightPixels), writer);
            writeValue("widthpixels", String.valueOf(info.widthPixels), writer);
            writeValue("locale", info.locale, writer);
            writeValue("phoneroot", info.phoneRoot, writer);
            writeValue("myroot", info.myRoot, writer);
            // Logs the account value before it is written.
            Logger.info("googleAccount: " + info.googleAccount);
            writeValue("googleaccount", info.googleAccount, writer);
            writeValue("deviceid", info.deviceId, writer);
        } else if (entity instanceof DataCounts) {
            writer.startNode("deviceinfo");
            DataCounts dataCounts = (DataCounts) entity;
            // Each count block is written only when its count is non-null. The mms size is written
            // only together with the mms count.
            if (dataCounts.contactCount != null) {
                writer.startNode("contact");
                writeValue("length", dataCounts.contactCount, writer);
                writer.endNode();
            }
            if (dataCounts.smsCount != null) {
                writer.startNode("sms");
                writeValue("length", dataCounts.smsCount, writer);
                writer.endNode();
            }
            if (dataCounts.mmsCount != null) {
                writer.startNode("mms");
                writeValue("length", dataCounts.mmsCount, writer);
                writeValue("size", dataCounts.mmsSize, writer);
                writer.endNode();
            }
            if (dataCounts.callLogCount != null) {
                writer.startNode("calllog");
                writeValue("length", dataCounts.callLogCount, writer);
                writer.endNode();
            }
            if (dataCounts.eventCount != null) {
                writer.startNode("event");
                writeValue("length", dataCounts.eventCount, writer);
                writer.endNode();
            }
            if (dataCounts.contactGroupCount != null) {
                writer.startNode("contactgroup");
                writeValue("length", dataCounts.contactGroupCount, writer);
                writer.endNode();
            }
            writeStats(writer, dataCounts.installedAppStats, "installedappinfo");
            writeStats(writer, dataCounts.imageStats, "image");
            writeStats(writer, dataCounts.audioStats, "audio");
            writeStats(writer, dataCounts.videoStats, "video");
            writeStats(writer, dataCounts.allInstalledAppStats, "allinstalledappinfo");
        } else if (entity instanceof RotationInfo) {
            writer.startNode("deviceinfo");
            RotationInfo rotationInfo = (RotationInfo) entity;
            writeValue("rotation", Integer.valueOf(rotationInfo.rotation), writer);
        } else if (entity instanceof NotifyServiceState) {
            NotifyServiceState serviceState = (NotifyServiceState) entity;
            writer.startNode("deviceinfo");
            writeValue("isrunning", Boolean.valueOf(serviceState.isRunning), writer);
        }
        // Closes the "deviceinfo" node opened by whichever branch ran.
        writer.endNode();
    }

    @Override
    public boolean canConvert(Class type) {
        // Must list the same four types as the branches above, or a type is accepted that writes
        // an unbalanced close.
        return DeviceInfo.class.isAssignableFrom(type) || DataCounts.class.isAssignableFrom(type) || RotationInfo.class.isAssignableFrom(type) || NotifyServiceState.class.isAssignableFrom(type);
    }
}
