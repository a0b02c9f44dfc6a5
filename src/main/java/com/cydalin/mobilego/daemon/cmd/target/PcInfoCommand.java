package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.c.DaemonLog;
import com.cydalin.mobilego.daemon.c.PcInfoSaver;
import com.cydalin.mobilego.daemon.cmd.a.Action;
import com.cydalin.mobilego.daemon.cmd.a.CmdPayload;
import com.cydalin.mobilego.daemon.cmd.a.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.a.CmdType;
import com.cydalin.mobilego.daemon.cmd.a.ItemQuery;
import com.cydalin.mobilego.daemon.target.ContactBase;
import com.cydalin.mobilego.daemon.target.PcInfo;

/**
 * pc端 pcinfo
 */
public class PcInfoCommand extends BaseCmdManager {

 public PcInfoCommand(Context context) {
   super(context);
 }

 @Override
 protected ModuleType getType() {
   return ModuleType.pcinfo;
 }

 /**
  * Any failure while reading or saving is swallowed, and the request still gets a reply.
  */
 private void savePcInfo(CmdRequest request) {
   try{
     ItemQuery playlistQuery = (ItemQuery) request.getPayload();
     ContactBase contactBase = playlistQuery.getItem();
     if(contactBase != null){
       PcInfo pcInfo = (PcInfo)contactBase;
       PcInfoSaver saver = new PcInfoSaver(context);
       saver.save(pcInfo);
     }
   }catch (Exception e){
   }

   reply(request, getType());
 }

 @Override
 protected void handleRequest(CmdRequest request) {
   // Only notify-type requests are handled; all others get no reply.
   if (request.getType() == CmdType.notify) {
     savePcInfo(request);
   }
 }

 @Override
 protected void applyChange(CmdRequest request, CmdPayload payload, Action action) {
   PcInfo pcInfo = (PcInfo) payload.getData();
   // Only add saves and replies; other actions get no reply.
   if (action == Action.add) {
     PcInfoSaver saver = new PcInfoSaver(context);
     saver.save(pcInfo);
     DaemonLog.log("pcinfo==" + pcInfo.name);
     reply(request, getType());
   }
 }
}
