package com.torretro.dms;

import com.torretro.dms.util.SetupServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.apache.derby.drda.NetworkServerControl;

/**
 * Starts a Derby network server on a free local port once per test JVM and sets a new system up
 * on it through SetupServer, as the configuration wizard does.
 */
public class TestDatabase {

	private static int port;

	public static synchronized void setUp() throws Exception {
		if (port != 0) {
			return;
		}
		new File(System.getProperty("krystal.home", ".")).mkdirs();
		File home = new File("target/derby-" + System.nanoTime());
		System.setProperty("derby.system.home", home.getAbsolutePath());
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		NetworkServerControl server = new NetworkServerControl(InetAddress.getByName("localhost"), port);
		server.start(null);
		for (int i = 0; i < 100; i++) {
			try {
				server.ping();
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		String result = setup(port).doSetup();
		if (!"DONE".equals(result)) {
			throw new IllegalStateException(result);
		}
	}

	public static int getPort() {
		return port;
	}

	/** A SetupServer filled as the wizard fills it for the built-in database. */
	public static SetupServer setup(int port) {
		SetupServer setupServer = new SetupServer();
		setupServer.setDatabaseName("KRYSTAL_CE");
		setupServer.setPlatform("DERBY");
		setupServer.setServer("localhost");
		setupServer.setPort(String.valueOf(port));
		setupServer.setAutoLogin("N");
		setupServer.setAlwaysShowHitList("N");
		setupServer.setLogFile("N");
		setupServer.setHTTPPort("8080");
		setupServer.setSMTPFrom("dms@example.com");
		setupServer.setSMTPHost("localhost");
		setupServer.setUploadPath("upload");
		return setupServer;
	}
}
