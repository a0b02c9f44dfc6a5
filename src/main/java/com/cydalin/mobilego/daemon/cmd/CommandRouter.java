/*
 * Routes each incoming CmdRequest through an ordered chain of handlers, and sends every reply or
 * notification out through a single listener. The handler list is built lazily: ensureInitialized
 * fills it, dispatch uses it, and release empties it. Until ensureInitialized runs, or after
 * release, dispatch silently does nothing. The handlers, RootManager and ProviderRegistry all hold
 * this router and call back into it. Their replies are wrapped as IqCommand or MessageCommand and
 * passed through the synchronized send to listener.onCommand.
 */
package com.cydalin.mobilego.daemon.cmd;

import android.content.Context;
import android.text.TextUtils;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdHandler;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdParams;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdType;
import com.cydalin.mobilego.daemon.cmd.protocol.ErrorBody;
import com.cydalin.mobilego.daemon.cmd.protocol.IqCommand;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.cmd.protocol.MessageCommand;
import com.cydalin.mobilego.daemon.cmd.target.AudioCommand;
import com.cydalin.mobilego.daemon.cmd.target.BlockHandler;
import com.cydalin.mobilego.daemon.cmd.target.CalendarHandler;
import com.cydalin.mobilego.daemon.cmd.target.CallCommand;
import com.cydalin.mobilego.daemon.cmd.target.CallLogCommand;
import com.cydalin.mobilego.daemon.cmd.target.ContactGroupHandler;
import com.cydalin.mobilego.daemon.cmd.target.ContactHandler;
import com.cydalin.mobilego.daemon.cmd.target.DaemonCommand;
import com.cydalin.mobilego.daemon.cmd.target.DaemonRootCommand;
import com.cydalin.mobilego.daemon.cmd.target.DataMemberHandler;
import com.cydalin.mobilego.daemon.cmd.target.DeviceInfoHandler;
import com.cydalin.mobilego.daemon.cmd.target.EventHandler;
import com.cydalin.mobilego.daemon.cmd.target.FileCmdManager;
import com.cydalin.mobilego.daemon.cmd.target.FileStreamCmdManager;
import com.cydalin.mobilego.daemon.cmd.target.FtpCmdManager;
import com.cydalin.mobilego.daemon.cmd.target.ImageCommand;
import com.cydalin.mobilego.daemon.cmd.target.ImeCmdManager;
import com.cydalin.mobilego.daemon.cmd.target.InstalledAppInfoCmd;
import com.cydalin.mobilego.daemon.cmd.target.MediaScannerCommand;
import com.cydalin.mobilego.daemon.cmd.target.MirrorCmd;
import com.cydalin.mobilego.daemon.cmd.target.CommandType;
import com.cydalin.mobilego.daemon.cmd.target.NotifyCmd;
import com.cydalin.mobilego.daemon.cmd.target.PcInfoCommand;
import com.cydalin.mobilego.daemon.cmd.target.PlaylistCmd;
// held by no file, no module (README): import com.cydalin.mobilego.daemon.cmd.target.SimContactCommand;
import com.cydalin.mobilego.daemon.cmd.target.SmsCommand;
// held by no file, no module (README): import com.cydalin.mobilego.daemon.cmd.target.SystemAppCommand;
import com.cydalin.mobilego.daemon.cmd.target.SystemInfoCommand;
import com.cydalin.mobilego.daemon.cmd.target.VideoCommand;
import com.cydalin.mobilego.daemon.system.root.SuSettings;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.android.ProviderRegistry;
import com.cydalin.mobilego.daemon.util.EventTracker;

import java.util.ArrayList;
import java.util.Iterator;

public class CommandRouter {

	/**
	 * Null until ensureInitialized and null again after release. List order is dispatch priority.
	 */
	private ArrayList handlers;
	/**
	 * The only outlet for outgoing commands. While it is null, send drops every message and
	 * reportProduct does nothing.
	 */
	private CmdEventListener listener;
	private Context context;
	RootManager rootManager = null;
	
	ProviderRegistry androidTarget;
	
	public CommandRouter(Context context){
		this.context=context;
		// Both collaborators get the router here, before any handler exists, so handlers are not
		// yet available to them.
		rootManager = new RootManager(context, this);
		androidTarget = new ProviderRegistry(context,this);
	}
	/**
	 * attach runs before add, so a handler already holds the router when dispatch first offers it
	 * a request.
	 */
	private void registerHandler(CmdHandler handler) {
		handler.attach(this);
		handlers.add(handler);
	}
	
	/**
	 * Order matters: dispatch stops at the first handler whose handle returns true, so a handler
	 * placed earlier shadows later ones for any request both accept.
	 */
	private void registerHandlers() {
		final Context context = this.context;
		
		handlers = new ArrayList();
		
		registerHandler(new ContactGroupHandler(context));
		registerHandler(new ContactHandler(context));
		// held by no file, no module (README): registerHandler(new SimContactCommand(context));
		registerHandler(new SmsCommand(context));
		registerHandler(new EventHandler(context));
		registerHandler(new CalendarHandler(context));
		registerHandler(new PlaylistCmd(context));
		registerHandler(new FileCmdManager(context));
		registerHandler(new ImageCommand(context));
		registerHandler(new AudioCommand(context));
		registerHandler(new VideoCommand(context));
		
		registerHandler(new MediaScannerCommand(context));
		registerHandler(new InstalledAppInfoCmd(context));
		// held by no file, no module (README): registerHandler(new SystemAppCommand(context));
		registerHandler(new DeviceInfoHandler(context));
		registerHandler(new DaemonCommand(context));
		registerHandler(new DaemonRootCommand(context));
		
		registerHandler(new SystemInfoCommand(context));
		registerHandler(new DataMemberHandler(context));
		registerHandler(new FtpCmdManager(context));
		registerHandler(new PcInfoCommand(context));
		
		registerHandler(new CallLogCommand(context));
		
		registerHandler(new NotifyCmd(context));	
		registerHandler(new CallCommand(context));
		registerHandler(new BlockHandler(context));
	
		registerHandler(new FileStreamCmdManager(context));
		registerHandler(new ImeCmdManager(context));
		registerHandler(new MirrorCmd(context));
	}
	
	public RootManager getRootManager() {
		return rootManager;
	}

	/**
	 * Returns a fresh SuSettings on every call; nothing is cached.
	 */
	public SuSettings getSuSettings() {
		return new SuSettings(context);
	}

	/**
	 * Builds an unsolicited message typed notify rather than a reply. The id is set only when
	 * non-null, and the namespace comes from type.
	 */
	public void sendNotify(CmdAction action, CommandType type, DataRecord data,
			String id) {
		MessageCommand command = new MessageCommand();
		command.setType(CmdType.notify);
		if (id != null) {
			command.setId(id);
		}
		CommandMessage query = new CommandMessage();
		query.setAction(action);
		query.setNamespace(type);
		query.setData(data);
		command.setPayload(query);
		send(command);
	}

	/**
	 * Scans handlers in registration order and hands the request to the first handler whose handle
	 * returns true.
	 */
	public void dispatch(CmdRequest request) {
		if (handlers == null) {
			return;
		}
		boolean handled = false;
		for (Iterator iter = handlers.iterator(); iter.hasNext();) {
			final CmdHandler handler = (CmdHandler) iter.next();
			if (handler.handle(request)) {
				handled = true;
				break;
			}
		}
		// When no handler accepts, the requester still gets an error reply carrying its request
		// id.
		if (!handled) {
			sendException(request, new UnsupportedOperationException(
					"target type is unknow."));
		}
	}

	/**
	 * The error echoes the request's namespace and id, and the numeric code is sent as a string,
	 * e.g. 404 becomes "404".
	 */
	public void sendError(CmdRequest request, int code, String message) {
		IqCommand command = new IqCommand();
		command.setType(CmdType.error);
		command.setId(request.getId());
		ErrorBody error = new ErrorBody();
		error.setNamespace(request.getPayload().getNamespace());
		error.setCode(String.valueOf(code));
		error.setMessage(message);
		command.setPayload(error);
		send(command);
	}

	/**
	 * A null type falls back to the request's own namespace. param and params are set only when
	 * non-null, but data is always set, even to null.
	 */
	public void sendResponse(CmdRequest request, CommandType type,
			String param, CmdParams params,
			DataRecord[] data) {
		IqCommand command = new IqCommand();
		command.setType(CmdType.response);
		command.setId(request.getId());
		CommandMessage response = new CommandMessage();
		response.setNamespace(type == null ? request.getPayload().getNamespace() : type);
		if (param != null) {
			response.setParam(param);
		}
		if (params != null) {
			response.setParams(params);
		}
		response.setData(data);
		command.setPayload(response);
		send(command);
	}

	/**
	 * Unlike sendError, no code is set. The message is built as class name, colon, message, e.g.
	 * "UnsupportedOperationException:target type is unknow." A null message gives ":null".
	 */
	public void sendException(CmdRequest request, Exception e) {
		IqCommand command = new IqCommand();
		command.setType(CmdType.error);
		command.setId(request.getId());
		ErrorBody error = new ErrorBody();
		error.setNamespace(request.getPayload().getNamespace());
		error.setMessage(e.getClass().getSimpleName() + ":" + e.getMessage());
		command.setPayload(error);
		send(command);
	}

	public void setListener(CmdEventListener listener) {
		this.listener = listener;
	}

	/**
	 * The listener is always told first. An event is tracked only when product is non-empty and
	 * mode matches "USB" or "WiFi" ignoring case. The label joins them, e.g. "P1" and "usb" give
	 * "P1_usb". mode must be non-null whenever product is non-empty.
	 */
	public void reportProduct(String mode, String product) {
		if (listener != null) {
			listener.onProduct(mode, product);			
			if (!TextUtils.isEmpty(product)) {
				if(mode.equalsIgnoreCase("USB")){
					EventTracker.getInstance(context).sendEvent("product", mode, product+"_"+mode, 1L);
				}
			}
			if (!TextUtils.isEmpty(product)) {
				if(mode.equalsIgnoreCase("WiFi")){
					EventTracker.getInstance(context).sendEvent("product", mode, product+"_"+mode, 1L);
				}
			}
		}

	}

	public ProviderRegistry getAndroidTarget() {
		return androidTarget;
	}

	/**
	 * Every send* method ends here. synchronized serializes calls into listener.onCommand when
	 * handlers reply from different threads.
	 */
	public synchronized void send(CmdRequest request) {
		if (listener != null) {
			listener.onCommand(request);
		}
	}

	/**
	 * Each handler is released before the list is dropped. Setting handlers to null makes dispatch
	 * a no-op until ensureInitialized rebuilds them.
	 */
	public void release() {

		if (handlers != null) {
			 for (Iterator iter = handlers.iterator(); iter.hasNext();) {
				  final CmdHandler handler = (CmdHandler) iter.next();
				  handler.release();				 
			 }
			 handlers.clear();
			 handlers=null;
		}
	}

	/**
	 * Idempotent: handlers are created only when the list is null, so repeated calls keep the
	 * existing instances.
	 */
	public void ensureInitialized() {
		if (handlers == null) {
			registerHandlers();
		}
	}

	public void onDisconnect() {
		if (listener != null) {
			listener.onDisconnect();			
		}
		
	}
}
