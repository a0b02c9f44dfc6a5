package com.cydalin.mobilego.daemon.target.android;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.format.Formatter;

import com.cydalin.mobilego.daemon.target.FtpController;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.util.Arrays;

/**
 * The phone's FTP server (Apache FtpServer): the shared storage on the command port, passive data
 * on the data port, for any user name with the password the desktop gave, or for anyone without one.
 */
public class FtpServerController implements FtpController {
	private final Context context;
	private FtpServer server;
	private int cmdPort;
	private boolean usb;

	public FtpServerController(Context context) {
		this.context = context;
	}

	@Override
	public boolean isReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	@Override
	public synchronized boolean start(int cmdPort, int dataPort, String password) {
		if (isRunning()) {
			return false;
		}
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(cmdPort);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassivePorts(String.valueOf(dataPort));
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		factory.setUserManager(new StorageLogin(password));
		FtpServer ftp = factory.createServer();
		try {
			ftp.start();
		} catch (FtpException e) {
			throw new IllegalStateException(e);
		}
		this.server = ftp;
		this.cmdPort = cmdPort;
		return true;
	}

	@Override
	public void setConnectionType(boolean usb) {
		this.usb = usb;
	}

	/** Over USB the desktop reaches the server through its port forward, else at the phone's Wi-Fi address. */
	@Override
	public String getAddress() {
		String host = "127.0.0.1";
		if (!usb) {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			host = Formatter.formatIpAddress(wifi.getConnectionInfo().getIpAddress());
		}
		return "ftp://" + host + ":" + cmdPort;
	}

	@Override
	public synchronized void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	@Override
	public synchronized boolean isRunning() {
		return server != null && !server.isStopped();
	}

	/** Every user name exists, at home in the shared storage, where it may write, with no limit on logins. */
	private static class StorageLogin implements UserManager {
		private final String password;

		StorageLogin(String password) {
			this.password = password;
		}

		@Override
		public User getUserByName(String name) {
			BaseUser user = new BaseUser();
			user.setName(name);
			user.setHomeDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
			user.setAuthorities(Arrays.<Authority>asList(new WritePermission(), new ConcurrentLoginPermission(0, 0)));
			return user;
		}

		@Override
		public User authenticate(Authentication login) throws AuthenticationFailedException {
			if (password == null) {
				return getUserByName(login instanceof UsernamePasswordAuthentication
						? ((UsernamePasswordAuthentication) login).getUsername() : ANONYMOUS);
			}
			if (login instanceof UsernamePasswordAuthentication
					&& password.equals(((UsernamePasswordAuthentication) login).getPassword())) {
				return getUserByName(((UsernamePasswordAuthentication) login).getUsername());
			}
			throw new AuthenticationFailedException("wrong password");
		}

		@Override
		public boolean doesExist(String name) {
			return true;
		}

		@Override
		public String[] getAllUserNames() {
			return new String[0];
		}

		@Override
		public void delete(String name) {
		}

		@Override
		public void save(User user) {
		}

		@Override
		public String getAdminName() {
			return null;
		}

		@Override
		public boolean isAdmin(String name) {
			return false;
		}
	}
}
