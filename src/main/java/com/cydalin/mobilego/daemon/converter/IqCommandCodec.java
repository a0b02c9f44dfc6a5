/*
 * Converts IqCommand objects to and from an XStream hierarchical stream, and accepts no other
 * class. Reading takes type and id from the root attributes, then walks each "query" child: known
 * parameter elements fill one shared CmdParams, and known record elements go to a per-element
 * converter and are collected as DataRecord items on one CommandMessage. Writing puts type and id
 * on the root, then writes a "response" node (params, then records chosen by namespace) for a
 * response, or an "error" node for an error. Most record converters come from a ConverterProvider;
 * ftp, mediascanner, soundsetting, battery, daemon and a few others are created with new at each
 * use.
 */
package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.cydalin.mobilego.daemon.cmd.protocol.ErrorBody;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdParams;
import com.cydalin.mobilego.daemon.cmd.protocol.IqCommand;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdType;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.cydalin.mobilego.daemon.cmd.target.CommandType;
import com.cydalin.mobilego.daemon.target.CallLogRecord;
import com.cydalin.mobilego.daemon.target.CallRecord;
import com.cydalin.mobilego.daemon.target.AlarmClockTarget;
import com.cydalin.mobilego.daemon.target.ContactGroupChange;
import com.cydalin.mobilego.daemon.target.ContactChange;
import com.cydalin.mobilego.daemon.target.BlockRecord;
import com.cydalin.mobilego.daemon.target.Bookmark;
import com.cydalin.mobilego.daemon.target.FlagHolder;
import com.cydalin.mobilego.daemon.target.FtpTarget;
import com.cydalin.mobilego.daemon.target.ImeInfo;
import com.cydalin.mobilego.daemon.target.NotifyInfo;
import com.cydalin.mobilego.daemon.target.AudioItem;
import com.cydalin.mobilego.daemon.target.ImageItem;
import com.cydalin.mobilego.daemon.target.PlaylistChange;
import com.cydalin.mobilego.daemon.target.VideoItem;
import com.cydalin.mobilego.daemon.target.android.impl.MediaFile;
import com.cydalin.mobilego.daemon.target.FileInfo;
import com.cydalin.mobilego.daemon.target.InstalledApp;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.MessageRecord;
import com.cydalin.mobilego.daemon.target.ThreadRecord;
import com.cydalin.mobilego.daemon.target.CalendarChange;
import com.cydalin.mobilego.daemon.target.DataMemberChange;
import com.cydalin.mobilego.daemon.target.PcInfo;
import com.cydalin.mobilego.daemon.target.RingtoneSet;
import com.cydalin.mobilego.daemon.target.WallpaperImage;
import com.cydalin.mobilego.daemon.log.Logger;

import java.util.ArrayList;

/**
 * 完成IqCommand的编码和解码
 */
public class IqCommandCodec extends BaseConverter {

    /**
     * Built when the codec is constructed and handed this codec. It exists before any canConvert,
     * marshal or unmarshal call, and serves both the reading and the writing paths.
     */
    private ConverterProvider converterProvider = new ConverterProvider(this);

    /**
     * Writes one "error" element. The namespace enum name goes in "ns", the code goes in "code"
     * and the message becomes the element text. Each is skipped when null, so an ErrorBody with
     * all three null yields an empty element. Both attributes are added before setValue, as the
     * writer requires. The context argument is not used.
     */
    private void writeError(ErrorBody error, HierarchicalStreamWriter writer, MarshallingContext context) {
        writer.startNode("error");
        CommandType ns = error.getNamespace();
        if (ns != null) {
            writer.addAttribute("ns", ns.name());
        }

        String code = error.getCode();
        if (code != null) {
            writer.addAttribute("code", code);
        }

        if (error.getMessage() != null) {
            writer.setValue(error.getMessage());
        }

        writer.endNode();
    }

    /**
     * Writes the set CmdParams fields as children of the current node. Integer fields use a
     * negative value for "absent": with length -1 nothing is written, while length 0 and size null
     * gives <length>0</length>. The fields passed to writeValue without a check are left to
     * writeValue's own handling.
     */
    private void writeParams(final CmdParams commandParams, HierarchicalStreamWriter writer) {
        if (commandParams.getLength() >= 0) {
            writer.startNode("length");
            // size is an optional attribute of length. It must be added before setValue writes the
            // element's text.
            if (commandParams.getSize() != null) {
                writer.addAttribute("size", String.valueOf(commandParams.getSize()));
            }
            writer.setValue(String.valueOf(commandParams.getLength()));
            writer.endNode();
        }

        // file, filestream and deviceinfo each wrap a single child. For example, fileStreamCount 3
        // writes <filestream><count>3</count></filestream>, which is separate from the top-level
        // count written from getCount().
        if (commandParams.getFileProcess() >= 0) {
            writer.startNode("file");
            this.writeValue("process", commandParams.getFileProcess(), writer);
            writer.endNode();
        }

        if (commandParams.getFileStreamCount() >= 0) {
            writer.startNode("filestream");
            this.writeValue("count", commandParams.getFileStreamCount(), writer);
            writer.endNode();
        }

        if (commandParams.getMyRoot() >= 0) {
            writer.startNode("deviceinfo");
            this.writeValue("myroot", commandParams.getMyRoot(), writer);
            writer.endNode();
        }

        this.writeValue("newname", commandParams.getNewName(), writer);

        // Unlike the other integer fields, port uses 0 as well as negatives to mean unset. Only a
        // positive port is written, as its decimal string.
        int port = commandParams.getPort();
        if (port > 0) {
            this.writeValue("port", String.valueOf(port), writer);
        }

        if (commandParams.getProcess() >= 0) {
            // This "process" comes from getProcess(). It is separate from the "process" nested
            // under "file" above, which comes from getFileProcess().
            this.writeValue("process", commandParams.getProcess(), writer);
        }

        if (commandParams.getCount() >= 0) {
            this.writeValue("count", commandParams.getCount(), writer);
        }

        // md5 and retCode are read as fields directly, not through getters.
        this.writeValue("md5", commandParams.md5, writer);
        this.writeValue("unmarket", commandParams.getUnmarket(), writer);
        this.writeValue("isrunning", commandParams.isRunning(), writer);
        this.writeValue("exist", commandParams.getExist(), writer);
        this.writeValue("retcode", commandParams.retCode, writer);
    }

    /**
     * Runs under this codec's monitor. The caller in marshal already holds the writer's monitor, so
     * the locks are always taken writer first, then codec. Any new caller should keep that order.
     */
    synchronized void writeResponse(CommandMessage response, HierarchicalStreamWriter writer, MarshallingContext context) {
        try {
            // ns and param are attributes, so they must be added right after startNode and before
            // writeParams adds any child element.
            writer.startNode("response");
            CommandType ns = response.getNamespace();
            // ns must be non-null. A null namespace throws here, and the catch below swallows it,
            // leaving only the trailing writer.endNode().
            writer.addAttribute("ns", ns.name());

            // An empty param string is treated like null and omitted.
            String param = response.getParam();
            if (param != null && param.length() > 0) {
                writer.addAttribute("param", param);
            }

            // Params are written before records, so in the output every parameter element comes
            // ahead of the data elements.
            final CmdParams commandParams = response.getParams();
            if (commandParams != null) {
                writeParams(commandParams, writer);
            }

            final DataRecord[] data = response.getData();
            // This early return skips the writer.endNode() at the end. The call here is therefore the
            // only closing call on this path. A response with no records still carries its params.
            if (data == null || data.length == 0) {
                writer.endNode();
                return;
            }

            // 这几个命名空间的第一条数据先交给专用转换器写出
            if (ns == CommandType.deviceinfo) {
                // deviceinfo has no case in the switch below, so data[0] is the only record
                // written for it, through DeviceInfoSerializer.
                context.convertAnother(data[0], new DeviceInfoSerializer());
            }
            /* Left out: notify's case below writes the record, and this line would
               write data[0] a second time.
            if (ns == CommandType.notify) {
                context.convertAnother(data[0], new NotifyConverter());
            }
            */
            if (ns == CommandType.soundsetting) {
                // soundsetting also has no case in the switch, so only data[0] is written, through
                // SoundSettingConverter.
                context.convertAnother(data[0], new SoundSettingConverter());
            }

            BaseConverter converter = null;
            // sms and thread share one converter, and so do event and calendar. ftp, daemon,
            // daemonroot, storageinfo and mediascanner get a fresh converter for every response. The
            // others reuse the instances held by converterProvider. A namespace with no case leaves
            // converter null, and no records are written for it.
            switch (ns) {
                case calllog:
                    converter = converterProvider.callLogConverter();
                    break;
                case call:
                    converter = converterProvider.callConverter();
                    break;
                case event:
                case calendar:
                    converter = converterProvider.calendarConverter();
                    break;
                case alarmclock:
                    converter = converterProvider.alarmClockConverter();
                    break;
                case sms:
                case thread:
                    converter = converterProvider.smsConverter();
                    break;
                case contact:
                    converter = converterProvider.contactConverter();

                    break;
                case contactgroup:
                    converter = converterProvider.contactGroupConverter();

                    break;
                case account:
                    converter = converterProvider.accountConverter();
                    break;
                case notify:
                    converter = converterProvider.notifyConverter();
                    break;
                case ftp:
                    converter = new FtpConverter();

                    break;
                // Both ime namespaces share one converter. On reading, that converter is used for
                // an element named "ime".
                case mobilegoime:
                case mobilegoime_usestatus:
                    converter = converterProvider.imeConverter();
                    break;
                case mirror:
                    converter = converterProvider.mirrorConverter();
                    break;
                case bookmark:
                    converter = converterProvider.bookmarkConverter();
                    break;
                case blocked:
                    converter = converterProvider.blockedConverter();
                    break;
                case playlist:
                    converter = converterProvider.playlistConverter();

                    break;
                case image:
                    converter = converterProvider.imageConverter();
                    break;
                case audio:
                    converter = converterProvider.audioConverter();

                    break;
                case video:
                    converter = converterProvider.videoConverter();
                    break;
                case mediascanner:
                    converter = new MediaScannerConverter();
                    break;
                case file:
                    converter = converterProvider.fileConverter();
                    break;
                case filestream:
                    converter = converterProvider.fileStreamConverter();
                    break;
                // Both package events and the installed app list write InstalledApp-style records
                // through the same provider converter.
                case installedappinfo:
                case packageadd:
                case packageremove:
                    converter = converterProvider.installedAppConverter();
                    break;
                case pcinfo:
                    converter = converterProvider.pcInfoConverter();

                    break;
                case wallpaper:
                    converter = converterProvider.wallpaperConverter();

                    break;
                case datamember:
                    converter = converterProvider.dataMemberConverter();
                    break;
                case daemonroot:
                    converter = new DaemonRootSerializer();
                    break;
                case storageinfo:
                    converter = new StorageInfoConverter();
                    break;
                case battery:
                case screen:
                    // battery and screen share a BatteryInfoConverter, and it is also created new
                    // for each response.
                    converter = new BatteryInfoConverter();
                    break;
                case daemon:
                    converter = new DaemonSerializer();
                    break;
                default:
                    break;
            }

            if (converter != null) {
                // Records are written in array order, all through the same converter instance.
                // Passing the converter explicitly means the context does not look one up by the
                // record's class.
                for (DataRecord item : data) {
                    context.convertAnother(item, converter);
                }
            }
        } catch (Exception e) {
            // Any failure while writing is printed and swallowed. The caller never sees it, and
            // any partial content already written stays in the output.
            e.printStackTrace();
        }

        // Closes "response" on the normal path and after a caught exception. The empty-data path
        // has already closed it and returned.
        writer.endNode();
    }

    @Override
    public boolean canConvert(Class type) {
        // This is an exact class comparison, so a subclass of IqCommand is not claimed by this
        // converter.
        return type == IqCommand.class;
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        IqCommand cmd = new IqCommand();
        // type and id are read from the root before any moveDown, while the reader is still on the
        // element that holds them.
        cmd.setType(reader.getAttribute("type"));
        cmd.setId(reader.getAttribute("id"));
        // One CommandMessage and one CmdParams serve the whole command. With several query
        // children, a later query's ns replaces the earlier one, and a repeated parameter element
        // overwrites the previous value. A later query's records replace earlier records only if
        // it has any.
        final CommandMessage commandMessage = new CommandMessage();
        CmdParams params = new CmdParams();

        // Only children named "query" are read. Any other root child is stepped over by the
        // reader.moveUp() that ends the loop. Each reader.moveDown() at the top of a loop body is
        // matched by the reader.moveUp() at its end.
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            final String rootTag = reader.getNodeName();
            if ("query".equals(rootTag)) {
                commandMessage.setNamespace(reader.getAttribute("ns"));
                final String paramValue = reader.getAttribute("param");
                if (paramValue != null) {
                    commandMessage.setParam(paramValue);
                }

                // The list is created only when the first record is read. A query with only
                // parameter elements therefore never calls setData.
                ArrayList<DataRecord> dataList = null;
                DataRecord data;
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    final String elemName = reader.getNodeName();

                    if ("action".equals(elemName)) {
                        params.setAction(reader.getValue());
                    } else if ("path".equals(elemName)) {
                        params.setPath(reader.getValue());
                    } else if ("length".equals(elemName)) {
                        params.setLength(reader.getValue());
                    } else if ("port".equals(elemName)) {
                        params.setPort(reader.getValue());
                    } else if ("newname".equals(elemName)) {
                        params.setNewName(reader.getValue());
                    } else if ("isdir".equals(elemName)) {
                        params.setIsDir(reader.getValue());
                    } else if ("operation".equals(elemName)) {
                        params.setOperation(reader.getValue());
                    } else if ("issystem".equals(elemName)) {
                        // Boolean.valueOf gives true only for "true" in any letter case. Any other
                        // text, and null, gives false.
                        params.setSystem(Boolean.valueOf(reader.getValue()));
                    } else if ("haschild".equals(elemName)) {
                        params.setHasChild(reader.getValue());
                    } else if ("searchvalue".equals(elemName)) {
                        params.setSearchValue(reader.getValue());
                    } else if ("uid".equals(elemName)) {
                        params.setUid(reader.getValue());
                    } else if ("option".equals(elemName)) {
                        params.setOption(reader.getValue());
                    } else if ("mediatype".equals(elemName)) {
                        params.setMediaType(reader.getValue());
                    } else if ("mediaid".equals(elemName)) {
                        params.setMediaId(reader.getValue());
                    } else if ("height".equals(elemName)) {
                        params.setHeight(reader.getValue());
                    } else if ("width".equals(elemName)) {
                        params.setWidth(reader.getValue());
                    } else {
                        // data is reset for every element, so an element that matches none of the
                        // names below cannot re-add the previous record. An unmatched element's
                        // content is not read, and the moveUp after it steps over it.
                        data = null;
                        if ("calllog".equals(elemName)) {
                            // The call passes a null parent, the class to build and an explicit
                            // converter. The converter runs with the reader positioned inside this
                            // element.
                            data = (DataRecord) context.convertAnother(null, CallLogRecord.class, converterProvider.callLogConverter());
                        } else if ("call".equals(elemName)) {
                            data = (DataRecord) context.convertAnother(null, CallRecord.class, converterProvider.callConverter());
                        } else if ("event".equals(elemName) || "calendar".equals(elemName)) {
                            data = (DataRecord) context.convertAnother(null, CalendarChange.class, converterProvider.calendarConverter());
                        } else if ("alarmclock".equals(elemName)) {
                            data = (DataRecord) context.convertAnother(null, AlarmClockTarget.class, converterProvider.alarmClockConverter());
                        } else if ("sms".equals(elemName)) {
                            // sms and thread use the same converter. The requested class,
                            // MessageRecord or ThreadRecord, is what differs between the two
                            // calls.
                            data = (DataRecord) context.convertAnother(null, MessageRecord.class, converterProvider.smsConverter());
                        } else if ("thread".equals(elemName)) {
                            data = (DataRecord) context.convertAnother(null, ThreadRecord.class, converterProvider.smsConverter());
                        } else if ("contact".equals(elemName)) {
                            data = (DataRecord) context.convertAnother(null, ContactChange.class, converterProvider.contactConverter());
                        } else if ("contactgroup".equals(elemName)) {
                            data = (DataRecord) context.convertAnother(null, ContactGroupChange.class, converterProvider.contactGroupConverter());
                        } else if ("notify".equals(elemName)) {
                            data = (DataRecord) context.convertAnother(null, NotifyInfo.class, converterProvider.notifyConverter());
                        } else if ("ftp".equals(elemName)) {
                            // ftp, mediascanner and soundsetting get a new converter for each
                            // element rather than one from the provider.
                            data = (DataRecord) context.convertAnother(null, FtpTarget.class, new FtpConverter());
                        } else if ("ime".equals(elemName)) {
                            data = (DataRecord) context.convertAnother(null, ImeInfo.class, converterProvider.imeConverter());
                        } else if ("mirror".equals(elemName)) {
                            data = (DataRecord) context.convertAnother(null, FlagHolder.class, converterProvider.mirrorConverter());
                        } else if ("bookmark".equals(elemName)) {
                            data = (DataRecord) context.convertAnother(null, Bookmark.class, converterProvider.bookmarkConverter());
                        } else if ("blocked".equals(elemName)) {
                            data = (DataRecord) context.convertAnother(null, BlockRecord.class, converterProvider.blockedConverter());
                        } else if ("playlist".equals(elemName)) {
                            data = (DataRecord) context.convertAnother(null, PlaylistChange.class, converterProvider.playlistConverter());
                        } else if ("video".equals(elemName)) {
                            data = (DataRecord) context.convertAnother(null, VideoItem.class, converterProvider.videoConverter());
                        } else if ("audio".equals(elemName)) {
                            data = (DataRecord) context.convertAnother(null, AudioItem.class, converterProvider.audioConverter());
                        } else if ("image".equals(elemName)) {
                            data = (DataRecord) context.convertAnother(null, ImageItem.class, converterProvider.imageConverter());
                        } else if ("mediascanner".equals(elemName)) {
                            data = (DataRecord) context.convertAnother(null, MediaFile.class, new MediaScannerConverter());
                        } else if ("filestream".equals(elemName)) {
                            // file and filestream both build FileInfo, but through different
                            // converters.
                            data = (DataRecord) context.convertAnother(null, FileInfo.class, converterProvider.fileStreamConverter());
                        } else if ("file".equals(elemName)) {
                            data = (DataRecord) context.convertAnother(null, FileInfo.class, converterProvider.fileConverter());
                        } else if ("installedappinfo".equals(elemName)) {
                            data = (DataRecord) context.convertAnother(null, InstalledApp.class, converterProvider.installedAppConverter());
                        } else if ("datamember".equals(elemName)) {
                            data = (DataRecord) context.convertAnother(null, DataMemberChange.class, converterProvider.dataMemberConverter());
                        } else if ("pcinfo".equals(elemName)) {
                            data = (DataRecord) context.convertAnother(null, PcInfo.class, converterProvider.pcInfoConverter());
                        } else if ("wallpaper".equals(elemName)) {
                            data = (DataRecord) context.convertAnother(null, WallpaperImage.class, converterProvider.wallpaperConverter());
                        } else if ("soundsetting".equals(elemName)) {
                            data = (DataRecord) context.convertAnother(null, RingtoneSet.class, new SoundSettingConverter());
                        }

                        // A null result from a converter is dropped, so that element adds nothing
                        // to the data array.
                        if (data != null) {
                            if (dataList == null) {
                                dataList = new ArrayList<DataRecord>();
                            }

                            dataList.add(data);
                        }
                    }

                    reader.moveUp();
                }

                if (dataList != null) {
                    // The array keeps document order. For example, a query holding <sms/>,
                    // <action/> and <thread/> gives data [MessageRecord, ThreadRecord], while the
                    // action goes into params.
                    commandMessage.setData(dataList.toArray(new DataRecord[dataList.size()]));
                }
            }

            reader.moveUp();
        }

        cmd.setPayload(commandMessage);
        // Params are attached only if an action element was read. A query with path and port but
        // no action drops all of its parameters. For example, <path>a</path> alone leaves the
        // message with no params set.
        if (params.getAction() != null) {
            commandMessage.setParams(params);
        }
        // getPayload() is the commandMessage set above, so it is never null here.
        Logger.log("receive: iqcmd->id=" + cmd.getId() + " ns=" + cmd.getPayload().getNamespace());
        return cmd;
    }

    @Override
    public void marshal(Object data, HierarchicalStreamWriter writer, MarshallingContext context) {
        IqCommand cmd = (IqCommand) data;
        // type must be non-null, since name() is called on it. Both attributes are written before
        // any child node, as the writer requires.
        writer.addAttribute("type", cmd.getType().name());
        writer.addAttribute("id", cmd.getId());

        // For a response type the payload must be a CommandMessage, and for an error type an
        // ErrorBody. Otherwise the casts throw ClassCastException. Other types write only type
        // and id.
        if (cmd.getType() == CmdType.response) {
            // 对writer加锁后写入响应
            synchronized (writer) {
                writeResponse((CommandMessage) cmd.getPayload(), writer, context);
            }
        }

        // Since the type has a single value, at most one of the response and error branches runs.
        if (cmd.getType() == CmdType.error) {
            writeError((ErrorBody) cmd.getPayload(), writer, context);
        }
        // Logged after writing, and it calls getNamespace() on the payload whatever the command
        // type.
        Logger.log("reponse: iqcmd->id=" + cmd.getId() + " ns=" + cmd.getPayload().getNamespace());
    }
}
