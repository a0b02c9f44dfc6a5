package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;
import android.util.Log;

import com.cydalin.mobilego.daemon.ConnectionState;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdParams;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.log.FtpStartException;
import com.cydalin.mobilego.daemon.target.FtpController;
import com.cydalin.mobilego.daemon.target.FtpTarget;

public class FtpCmdManager extends BaseHandler {
    private final String tag = "FtpCmdManager";

    public FtpCmdManager(Context context) {
        super(context);
    }

    private FtpController getFtpTarget() {
        return this.provider.getFtpController();
    }

    @Override
    protected void process(CmdRequest request, CommandMessage message, CmdAction action) {
        try {
            switch (action) {
                case add:
                case create:
                    FtpTarget ftpTarget = (FtpTarget) message.getRecord();
                    try {
                        int cmdPort = Integer.valueOf(ftpTarget.cmdPort).intValue();
                        int dataPort = Integer.valueOf(ftpTarget.dataPort).intValue();
                        Log.e("FtpCmdManager", "reponseSet:create");
                        Log.e("FtpCmdManager", "cmdPort: " + String.valueOf(cmdPort));
                        Log.e("FtpCmdManager", "dataPort: " + String.valueOf(dataPort));
                        FtpController target = getFtpTarget();
                        if (!target.isReady()) {
                            throw new FtpStartException();
                        }
                        if (!target.start(cmdPort, dataPort, ftpTarget.password)) {
                            Log.e("FtpCmdManager", "FTP already start");
                            throw new UnsupportedOperationException("FTP already start");
                        }
                        target.setConnectionType(ConnectionState.isUsb());
                        String address = target.getAddress();
                        if (address != null) {
                            sendResult(request, category(), address);
                            return;
                        }
                        break;
                    } catch (Exception e) {
                        throw e;
                    }
                case remove:
                case terminate:
                    getFtpTarget().stop();
                    break;
                default:
                    throw new UnsupportedOperationException("set nothing");
            }
            reply(request, category());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    protected void sendResult(CmdRequest request, CommandType type, String data) {
        CmdParams params = new CmdParams();
        params.setText(data);
        getSession().sendResponse(request, type, null, params, null);
    }

    @Override
    protected CommandType category() {
        return CommandType.ftp;
    }

    @Override
    protected void query(CmdRequest request) {
        FtpController ftpTarget = getFtpTarget();
        FtpTarget ftpstatus = new FtpTarget();
        ftpstatus.running = String.valueOf(ftpTarget.isRunning() ? 1 : 0);
        reply(request, category(), ftpstatus);
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
