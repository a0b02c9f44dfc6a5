package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.log.CmdException;
import com.cydalin.mobilego.daemon.target.ImeInfo;
import com.cydalin.mobilego.daemon.target.ImeController;

public class ImeCmdManager extends BaseHandler {
    private ImeStatusReceiver receiver = null;
    private Context appContext;

    public ImeCmdManager(Context context) {
        super(context);
        this.appContext = context;
        this.receiver = new ImeStatusReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MobileGoImeNotify_BROADCAST");
        // From API 33 a receiver of an app action needs an export flag (targetSdk 34 throws
        // without one); the status comes from the app's own input method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this.receiver, filter);
        }
    }

    @Override
    public void release() {
        if (this.receiver != null) {
            this.context.unregisterReceiver(this.receiver);
            this.receiver = null;
        }
        super.release();
    }

    @Override
    protected void process(CmdRequest request, CommandMessage message, CmdAction action) {
        ImeInfo imeInfo = (ImeInfo) message.getRecord();
        ImeController imeStore = getImeTarget();
        if (action == CmdAction.update) {
            int result = imeStore.setImeText(imeInfo);
            ImeInfo[] response = {new ImeInfo()};
            response[0].setType(1);
            response[0].setType(imeInfo.getType());
            if (result == 0) {
                response[0].setStatus("success");
            } else if (result == -1) {
                response[0].setStatus("notime");
            } else {
                response[0].setStatus("fail");
            }
            getSession().sendResponse(request, category(), null, null, response);
        } else if (action == CmdAction.selectall) {
            imeStore.setImeSelect(true);
            reply(request, category());
        } else if (action == CmdAction.cancelselect) {
            imeStore.setImeSelect(false);
            reply(request, category());
        } else if (action == CmdAction.sendentrykey) {
            imeStore.sendEnterKey();
            reply(request, category());
        }
    }

    @Override
    protected CommandType category() {
        return CommandType.mobilegoime;
    }

    @Override
    protected void query(CmdRequest request) throws CmdException {
        CmdAction action = ((CommandMessage) request.getPayload()).getAction();

        ImeController imeStore = getImeTarget();
        ImeInfo[] result;
        if (action == CmdAction.getcurime) {//获取输入框当前信息
            String curTxt = imeStore.getCurrentImeId();
            result = new ImeInfo[]{new ImeInfo()};
            result[0].setType(2);
            result[0].setCurrentText(curTxt);
            reply(request, CommandType.mobilegoime, result);
        } else if (action == CmdAction.getselecttext) {
            String selectedTxt = imeStore.getImeSelectionText();
            result = new ImeInfo[]{new ImeInfo()};
            result[0].setType(3);
            result[0].setSelectedText(selectedTxt);
            reply(request, CommandType.mobilegoime, result);
        }
    }

    protected ImeController getImeTarget() {
        return this.provider.getImeController();
    }
}
