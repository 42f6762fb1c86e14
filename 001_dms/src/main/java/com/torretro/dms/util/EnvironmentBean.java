/*
 * Keeps all settings in one Properties object owned by a lazily created singleton. The constructor
 * loads the bundled defaults first and the file second, so a key in the file overrides the default
 * of the same key. setString changes memory only, until save rewrites the whole file, defaults
 * included.
 */
package com.torretro.dms.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The system settings: one properties file under KRYSTAL_HOME (the krystal.home system property,
 * else the working directory), over the defaults that ship beside this class. A key never set
 * reads as "".
 */
public class EnvironmentBean {

	public static final String FILE_NAME = "krystal.properties";

	private static EnvironmentBean instance;

	private final File file;
	private final Properties properties = new Properties();

	private EnvironmentBean(File file) {
		this.file = file;
		try (InputStream in = EnvironmentBean.class.getResourceAsStream("defaults.properties")) {
			properties.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the default settings", e);
		}
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read " + file, e);
			}
		}
	}

	public static synchronized EnvironmentBean getInstance() {
		if (instance == null) {
			String home = System.getProperty("krystal.home");
			if (home == null) {
				home = System.getProperty("user.dir");
			}
			// The home directory is fixed at the first call; a later change to krystal.home does
			// not move the file.
			instance = new EnvironmentBean(new File(home, FILE_NAME));
		}
		return instance;
	}

	public String getString(String key) {
		return properties.getProperty(key, "");
	}

	public void setString(String key, String value) {
		// A null value is stored as "" because Properties, being a Hashtable, rejects null values.
		properties.setProperty(key, value == null ? "" : value);
	}

	/**
	 * Overwrites the file with every property held, including defaults never set by the user.
	 */
	public synchronized void save() throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, "System settings");
		}
	}
}
