package com.torretro.dms.util;

import com.torretro.dms.db.DBConnection;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;

/**
 * Configures a new system for the System Configuration Wizard: creates the database with its
 * schema and seed rows (doSetup), and saves the settings (doSetup and setEnvironment).
 */
public class SetupServer {

	private String databaseName = "", platform = "", server = "", port = "", userName = "", password = "";
	private String autoLogin = "", alwaysShowHitList = "", logFile = "", httpPort = "", smtpFrom = "",
			smtpHost = "", uploadPath = "";

	/**
	 * Creates the database and runs the schema that ships beside DBConnection, then saves the
	 * settings with Configured=Y. Answers "DONE", or the text of the error that stopped it.
	 */
	public String doSetup() {
		try (Connection con = DBConnection.getConnection(DBConnection.getURL(server, port, databaseName) + ";create=true",
				userName, password)) {
			String schema;
			try (InputStream in = DBConnection.class.getResourceAsStream("schema.sql")) {
				schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			con.setAutoCommit(false);
			try (Statement st = con.createStatement()) {
				for (String sql : schema.replaceAll("(?m)^--.*$", "").split(";\\s*(\\n|$)")) {
					if (sql.trim().length() > 0) {
						st.execute(sql.trim());
					}
				}
			}
			con.commit();
			EnvironmentBean eb = EnvironmentBean.getInstance();
			eb.setString("DatabaseSystem", server);
			eb.setString("DatabasePort", port);
			eb.setString("DatabaseName", databaseName);
			eb.setString("DatabaseOwner", userName);
			eb.setString("DatabasePassword", password);
			eb.setString("Platform", platform);
			eb.setString("Configured", "Y");
			return setEnvironment();
		} catch (Exception e) {
			return e.getMessage() == null ? e.toString() : e.getMessage();
		}
	}

	/**
	 * Saves the settings other than the database connection's, and answers "DONE".
	 */
	public String setEnvironment() throws Exception {
		EnvironmentBean eb = EnvironmentBean.getInstance();
		eb.setString("HTTPPort", httpPort);
		eb.setString("SMTPHost", smtpHost);
		eb.setString("SMTPFrom", smtpFrom);
		eb.setString("AutoLogin", autoLogin);
		eb.setString("AlwaysHitList", alwaysShowHitList);
		eb.setString("LogFile", logFile);
		eb.setString("UploadPath", uploadPath);
		eb.save();
		return "DONE";
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAutoLogin(String autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setAlwaysShowHitList(String alwaysShowHitList) {
		this.alwaysShowHitList = alwaysShowHitList;
	}

	public void setLogFile(String logFile) {
		this.logFile = logFile;
	}

	public void setHTTPPort(String httpPort) {
		this.httpPort = httpPort;
	}

	public void setSMTPFrom(String smtpFrom) {
		this.smtpFrom = smtpFrom;
	}

	public void setSMTPHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public void setUploadPath(String uploadPath) {
		this.uploadPath = uploadPath;
	}
}
