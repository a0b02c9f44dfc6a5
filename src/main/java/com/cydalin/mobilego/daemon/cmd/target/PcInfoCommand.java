package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.log.Logger;
import com.cydalin.mobilego.daemon.c.PcInfoSaver;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdType;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.PcInfo;

/**
 * pc端 pcinfo
 */
public class PcInfoCommand extends BaseHandler {

 public PcInfoCommand(Context context) {
   super(context);
 }

 @Override
 protected CommandType category() {
   return CommandType.pcinfo;
 }

 /**
  * Any failure while reading or saving is swallowed, and the request still gets a reply.
  */
 private void savePcInfo(CmdRequest request) {
   try{
     CommandMessage payload = (CommandMessage) request.getPayload();
     DataRecord record = payload.getRecord();
     if(record != null){
       PcInfo pcInfo = (PcInfo)record;
       PcInfoSaver saver = new PcInfoSaver(context);
       saver.save(pcInfo);
     }
   }catch (Exception e){
   }

   reply(request, category());
 }

 @Override
 protected void query(CmdRequest request) {
   // Only notify-type requests are handled; all others get no reply.
   if (request.getType() == CmdType.notify) {
     savePcInfo(request);
   }
 }

 @Override
 protected void process(CmdRequest request, CommandMessage payload, CmdAction action) {
   PcInfo pcInfo = (PcInfo) payload.getRecord();
   // Only add saves and replies; other actions get no reply.
   if (action == CmdAction.add) {
     PcInfoSaver saver = new PcInfoSaver(context);
     saver.save(pcInfo);
     Logger.log("pcinfo==" + pcInfo.name);
     reply(request, category());
   }
 }
}
