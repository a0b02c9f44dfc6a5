package com.cydalin.mobilego.daemon.converter;

import com.a.a.c.b_2;
import com.cydalin.mobilego.daemon.cmd.model.ErrorCommand;
import com.cydalin.mobilego.daemon.cmd.model.CmdParams;
import com.cydalin.mobilego.daemon.cmd.model.IqCommand;
import com.cydalin.mobilego.daemon.cmd.model.IqType;
import com.cydalin.mobilego.daemon.cmd.model.CommandMessage;
import com.cydalin.mobilego.daemon.cmd.model.ResponseCommand;
import com.cydalin.mobilego.daemon.cmd.target.CommandType;
import com.cydalin.mobilego.daemon.target.AddressChange;
import com.cydalin.mobilego.daemon.target.AlarmClockTarget;
import com.cydalin.mobilego.daemon.target.AudioItem;
import com.cydalin.mobilego.daemon.target.BlockRecord;
import com.cydalin.mobilego.daemon.target.Bookmark;
import com.cydalin.mobilego.daemon.target.CallTarget;
import com.cydalin.mobilego.daemon.target.ContactChange;
import com.cydalin.mobilego.daemon.target.ContactRecord;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.DetailedContactChange;
import com.cydalin.mobilego.daemon.target.FileInfo;
import com.cydalin.mobilego.daemon.target.FlagHolder;
import com.cydalin.mobilego.daemon.target.FtpTarget;
import com.cydalin.mobilego.daemon.target.GroupChange;
import com.cydalin.mobilego.daemon.target.ImageItem;
import com.cydalin.mobilego.daemon.target.ImeInfo;
import com.cydalin.mobilego.daemon.target.LabelChange;
import com.cydalin.mobilego.daemon.target.NameChange;
import com.cydalin.mobilego.daemon.target.NotifyInfo;
import com.cydalin.mobilego.daemon.target.PcInfoTarget;
import com.cydalin.mobilego.daemon.target.RingtoneSet;
import com.cydalin.mobilego.daemon.target.ThreadRecord;
import com.cydalin.mobilego.daemon.target.VideoItem;
import com.cydalin.mobilego.daemon.target.WallpaperImage;
import com.cydalin.mobilego.daemon.target.android.impl.CallLogTarget;
import com.cydalin.mobilego.daemon.target.android.impl.MediaFile;
import com.cydalin.mobilego.daemon.log.Logger;

import java.util.ArrayList;

/**
 * 完成IqCommand的编码和解码
 */
public class IqCommandCodec extends BaseConverter {

    /**
     * One provider per codec, so the converters it hands out are shared by encoding and decoding.
     */
    private TargetProvider targetProvider = new TargetProvider(this);

    /**
     * ns, code and message are each optional. Only the non-null ones are written.
     */
    private void writeError(ErrorCommand error, com.a.a.c.c writer, com.a.a.a.h context) {
        writer.a("error");
        CommandType ns = error.getNamespace();
        if (ns != null) {
            writer.a("ns", ns.name());
        }

        String code = error.getCode();
        if (code != null) {
            writer.a("code", code);
        }

        if (error.getMessage() != null) {
            writer.b(error.getMessage());
        }

        writer.a();
    }

    private void writeParams(final CmdParams commandParams, com.a.a.c.c writer) {
        // A negative value means the field is not set, and 0 is still written. For example, length
        // 0 with size null writes the length element with text "0" and no size attribute.
        if (commandParams.getLength() >= 0) {
            writer.a("length");
            if (commandParams.getSize() != null) {
                writer.a("size", String.valueOf(commandParams.getSize()));
            }
            writer.b(String.valueOf(commandParams.getLength()));
            writer.a();
        }

        if (commandParams.getFileProcess() >= 0) {
            writer.a("file");
            this.writeValue("process", (long) commandParams.getFileProcess(), writer);
            writer.a();
        }

        if (commandParams.getFileStreamCount() >= 0) {
            writer.a("filestream");
            this.writeValue("count", (long) commandParams.getFileStreamCount(), writer);
            writer.a();
        }

        if (commandParams.getMyRoot() >= 0) {
            writer.a("deviceinfo");
            this.writeValue("myroot", (long) commandParams.getMyRoot(), writer);
            writer.a();
        }

        // These values are passed to writeValue unconditionally. Whether null values are left out
        // is decided there.
        this.writeValue("newname", commandParams.getNewName(), writer);

        int port = commandParams.getPort();
        // Unlike the other numeric fields, port 0 is skipped as well as negative ports.
        if (port > 0) {
            this.writeValue("port", String.valueOf(port), writer);
        }

        if (commandParams.getProcess() >= 0) {
            // This "process" comes from getProcess(). It is separate from the "process" nested
            // under "file" at 80, which comes from getFileProcess().
            this.writeValue("process", (long) commandParams.getProcess(), writer);
        }

        if (commandParams.getCount() >= 0) {
            this.writeValue("count", (long) commandParams.getCount(), writer);
        }

        this.writeValue("md5", commandParams.md5, writer);
        this.writeValue("unmarket", commandParams.getUnmarket(), writer);
        this.writeValue("isrunning", commandParams.isRunning(), writer);
        this.writeValue("exist", commandParams.getExist(), writer);
        this.writeValue("retcode", commandParams.retCode, writer);
    }

    /**
     * Runs under this codec's monitor. The caller at 415 already holds the writer's monitor, so
     * the locks are always taken writer first, then codec. Any new caller should keep that order.
     */
    private synchronized void writeResponse(ResponseCommand response, com.a.a.c.c writer, com.a.a.a.h context) {
        try {
            writer.a("response");
            CommandType ns = response.getNamespace();
            // ns must be non-null. A null namespace throws here, and the catch at 255 swallows it,
            // leaving only the trailing writer.a().
            writer.a("ns", ns.name());

            String param = response.getParam();
            if (param != null && param.length() > 0) {
                writer.a("param", param);
            }

            final CmdParams commandParams = response.getParams();
            if (commandParams != null) {
                writeParams(commandParams, writer);
            }

            final DataRecord[] data = response.getData();
            // This early return skips the writer.a() at 259. The call at 136 is therefore the only
            // closing call on this path. A response with no records still carries its params.
            if (data == null || data.length == 0) {
                writer.a();
                return;
            }

            // 这几个命名空间的第一条数据先交给专用转换器写出
            if (ns == CommandType.deviceinfo) {
                context.a(data[0], new DeviceInfoSerializer());
            }
            if (ns == CommandType.notify) {
                context.a(data[0], new NotifyHandler());
            }
            if (ns == CommandType.soundsetting) {
                context.a(data[0], new SoundSettingHandler());
            }

            BaseConverter converter = null;
            // sms and thread share one converter, and so do event and calendar. ftp, daemon,
            // daemonroot, storageinfo and mediascanner get a fresh handler for every response. The
            // others reuse the instances held by targetProvider. A namespace with no case leaves
            // converter null, and no records are written for it.
            switch (ns) {
                case contact:
                    converter = targetProvider.contactConverter();

                    break;
                case contactgroup:
                    converter = targetProvider.contactGroupConverter();

                    break;
                case account:
                    converter = targetProvider.accountConverter();
                    break;
                case sms:
                case thread:
                    converter = targetProvider.smsConverter();
                    break;
                case calllog:
                    converter = targetProvider.callLogConverter();
                    break;
                case pcinfo:
                    converter = targetProvider.pcInfoConverter();

                    break;
                case call:
                    converter = targetProvider.callConverter();
                    break;
                case wallpaper:
                    converter = targetProvider.wallpaperConverter();

                    break;
                case file:
                    converter = targetProvider.fileConverter();
                    break;
                case filestream:
                    converter = targetProvider.fileStreamConverter();
                    break;
                case playlist:
                    converter = targetProvider.playlistConverter();

                    break;
                case event:
                case calendar:
                    converter = targetProvider.calendarConverter();
                    break;
                case datamember:
                    converter = targetProvider.dataMemberConverter();
                    break;
                case notify:
                    converter = targetProvider.notifyConverter();
                    break;
                case installedappinfo:
                    converter = targetProvider.installedAppConverter();
                    break;
                case ftp:
                    converter = new FtpHandler();

                    break;
                case image:
                    converter = targetProvider.imageConverter();
                    break;
                case audio:
                    converter = targetProvider.audioConverter();

                    break;
                case video:
                    converter = targetProvider.videoConverter();
                    break;
                case daemon:
                    converter = new DaemonHandler();
                    break;
                case daemonroot:
                    converter = new DaemonRootHandler();
                    break;
                case storageinfo:
                    converter = new StorageInfoHandler();
                    break;
                case mediascanner:
                    converter = new MediaScannerHandler();
                    break;
                case mobilegoime:
                    converter = targetProvider.imeConverter();
                    break;
                case mirror:
                    converter = targetProvider.mirrorConverter();
                    break;
                case bookmark:
                    converter = targetProvider.bookmarkConverter();
                    break;
                case alarmclock:
                    converter = targetProvider.alarmClockConverter();
                    break;
                case blocked:
                    converter = targetProvider.blockedConverter();
                    break;
                default:
                    break;
            }

            if (converter != null) {
                for (DataRecord item : data) {
                    context.a(item, converter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        writer.a();
    }

    @Override
    public boolean a(Class paramClass) {
        // Exact class match only. Subclasses of IqCommand are not handled by this converter.
        return paramClass == IqCommand.class;
    }

    @Override
    public Object a(b_2 reader, com.a.a.a.i context) {
        IqCommand cmd = new IqCommand();
        cmd.setType(reader.a("type"));
        cmd.setId(reader.a("id"));
        final CommandMessage commandMessage = new CommandMessage();
        // params is created once per command. Parameter elements from every query element
        // accumulate into it, and a later value overwrites an earlier one.
        CmdParams params = new CmdParams();

        // Only children named "query" are read. Any other root child is stepped over by the
        // reader.c() at 396. Each reader.b() at the top of a loop body is matched by the
        // reader.c() at its end.
        while (reader.a()) {
            reader.b();
            final String rootTag = reader.d();
            if ("query".equals(rootTag)) {
                // With several query elements, the last one's ns wins. param is replaced only when
                // the attribute is present.
                commandMessage.setNamespace(reader.a("ns"));
                final String paramValue = reader.a("param");
                if (paramValue != null) {
                    commandMessage.setParam(paramValue);
                }

                // dataList is reset for each query. A query with no records leaves any data set by
                // an earlier query in place.
                ArrayList<DataRecord> dataList = null;
                DataRecord data;
                while (reader.a()) {
                    reader.b();
                    final String elemName = reader.d();

                    if ("action".equals(elemName)) {
                        params.setAction(reader.e());
                    } else if ("path".equals(elemName)) {
                        params.setPath(reader.e());
                    } else if ("length".equals(elemName)) {
                        params.setLength(reader.e());
                    } else if ("port".equals(elemName)) {
                        params.setPort(reader.e());
                    } else if ("newname".equals(elemName)) {
                        params.setNewName(reader.e());
                    } else if ("isdir".equals(elemName)) {
                        params.setIsDir(reader.e());
                    } else if ("operation".equals(elemName)) {
                        params.setOperation(reader.e());
                    } else if ("issystem".equals(elemName)) {
                        // Boolean.valueOf(String) gives true only for "true" in any case. A
                        // missing or other value gives false.
                        params.setSystem(Boolean.valueOf(reader.e()));
                    } else if ("haschild".equals(elemName)) {
                        params.setHasChild(reader.e());
                    } else if ("searchvalue".equals(elemName)) {
                        params.setSearchValue(reader.e());
                    } else if ("uid".equals(elemName)) {
                        params.setUid(reader.e());
                    } else if ("option".equals(elemName)) {
                        params.setOption(reader.e());
                    } else if ("mediatype".equals(elemName)) {
                        params.setMediaType(reader.e());
                    } else if ("mediaid".equals(elemName)) {
                        params.setMediaId(reader.e());
                    } else if ("height".equals(elemName)) {
                        params.setHeight(reader.e());
                    } else if ("width".equals(elemName)) {
                        params.setWidth(reader.e());
                    } else {
                        // An element name that matches neither a parameter nor a record type
                        // yields null and is skipped without error.
                        data = null;
                        if ("contact".equals(elemName)) {
                            data = (DataRecord) context.a(null, ContactChange.class, targetProvider.contactConverter());
                        } else if ("contactgroup".equals(elemName)) {
                            data = (DataRecord) context.a(null, AddressChange.class, targetProvider.contactGroupConverter());
                        } else if ("sms".equals(elemName)) {
                            data = (DataRecord) context.a(null, NameChange.class, targetProvider.smsConverter());
                        } else if ("thread".equals(elemName)) {
                            data = (DataRecord) context.a(null, ThreadRecord.class, targetProvider.smsConverter());
                        } else if ("playlist".equals(elemName)) {
                            data = (DataRecord) context.a(null, LabelChange.class, targetProvider.playlistConverter());
                        } else if ("event".equals(elemName) || "calendar".equals(elemName)) {
                            data = (DataRecord) context.a(null, DetailedContactChange.class, targetProvider.calendarConverter());
                        } else if ("datamember".equals(elemName)) {
                            data = (DataRecord) context.a(null, GroupChange.class, targetProvider.dataMemberConverter());
                        } else if ("notify".equals(elemName)) {
                            data = (DataRecord) context.a(null, NotifyInfo.class, targetProvider.notifyConverter());
                        } else if ("installedappinfo".equals(elemName)) {
                            data = (DataRecord) context.a(null, ContactRecord.class, targetProvider.installedAppConverter());
                        } else if ("ftp".equals(elemName)) {
                            data = (DataRecord) context.a(null, FtpTarget.class, new FtpHandler());
                        } else if ("calllog".equals(elemName)) {
                            data = (DataRecord) context.a(null, CallLogTarget.class, targetProvider.callLogConverter());
                        } else if ("pcinfo".equals(elemName)) {
                            data = (DataRecord) context.a(null, PcInfoTarget.class, targetProvider.pcInfoConverter());
                        } else if ("call".equals(elemName)) {
                            data = (DataRecord) context.a(null, CallTarget.class, targetProvider.callConverter());
                        } else if ("filestream".equals(elemName)) {
                            // filestream and file both decode into FileInfo but through different
                            // converters. The element name alone selects which one.
                            data = (DataRecord) context.a(null, FileInfo.class, targetProvider.fileStreamConverter());
                        } else if ("file".equals(elemName)) {
                            data = (DataRecord) context.a(null, FileInfo.class, targetProvider.fileConverter());
                        } else if ("wallpaper".equals(elemName)) {
                            data = (DataRecord) context.a(null, WallpaperImage.class, targetProvider.wallpaperConverter());
                        } else if ("video".equals(elemName)) {
                            data = (DataRecord) context.a(null, VideoItem.class, targetProvider.videoConverter());
                        } else if ("audio".equals(elemName)) {
                            data = (DataRecord) context.a(null, AudioItem.class, targetProvider.audioConverter());
                        } else if ("image".equals(elemName)) {
                            data = (DataRecord) context.a(null, ImageItem.class, targetProvider.imageConverter());
                        } else if ("soundsetting".equals(elemName)) {
                            data = (DataRecord) context.a(null, RingtoneSet.class, new SoundSettingHandler());
                        } else if ("mediascanner".equals(elemName)) {
                            data = (DataRecord) context.a(null, MediaFile.class, new MediaScannerHandler());
                        } else if ("ime".equals(elemName)) {
                            data = (DataRecord) context.a(null, ImeInfo.class, targetProvider.imeConverter());
                        } else if ("mirror".equals(elemName)) {
                            data = (DataRecord) context.a(null, FlagHolder.class, targetProvider.mirrorConverter());
                        } else if ("bookmark".equals(elemName)) {
                            data = (DataRecord) context.a(null, Bookmark.class, targetProvider.bookmarkConverter());
                        } else if ("alarmclock".equals(elemName)) {
                            data = (DataRecord) context.a(null, AlarmClockTarget.class, targetProvider.alarmClockConverter());
                        } else if("blocked".equals(elemName)) {
                            data = (DataRecord) context.a(null, BlockRecord.class, targetProvider.blockedConverter());
                        }

                        if (data != null) {
                            if (dataList == null) {
                                dataList = new ArrayList<DataRecord>();
                            }

                            dataList.add(data);
                        }
                    }

                    reader.c();
                }

                if (dataList != null) {
                    commandMessage.setData(dataList.toArray(new DataRecord[dataList.size()]));
                }
            }

            reader.c();
        }

        cmd.setPayload(commandMessage);
        // Parameters are attached only when an action element was present. Without one, all other
        // parsed parameters are discarded.
        if (params.getAction() != null) {
            commandMessage.setParams(params);
        }
        // getPayload() is the commandMessage set at 399, so it is never null here.
        Logger.log("receive: iqcmd->id=" + cmd.getId() + " ns=" + cmd.getPayload().getNamespace());
        return cmd;
    }

    @Override
    public void a(Object data, com.a.a.c.c writer, com.a.a.a.h context) {
        IqCommand cmd = (IqCommand) data;
        // type and id are written before any payload, and both are required. A null type throws
        // here.
        writer.a("type", cmd.getType().name());
        writer.a("id", cmd.getId());

        // For a response type the payload must be a ResponseCommand, and for an error type an
        // ErrorCommand. Otherwise the casts throw ClassCastException. Other types write only type
        // and id.
        if (cmd.getType() == IqType.response) {
            // 对writer加锁后写入响应
            synchronized (writer) {
                writeResponse((ResponseCommand) cmd.getPayload(), writer, context);
            }
        }

        if (cmd.getType() == IqType.error) {
            writeError((ErrorCommand) cmd.getPayload(), writer, context);
        }
        // Runs for every type, so the payload must be non-null even when nothing was written for
        // it.
        Logger.log("reponse: iqcmd->id=" + cmd.getId() + " ns=" + cmd.getPayload().getNamespace());
    }
}
