package com.torretro.dms.db;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Records the exceptions a session's pages caught, and logs each.
 */
public class ExceptionHandler {

	private static final Logger kLogger = Logger.getLogger(ExceptionHandler.class.getName());

	private final ArrayList<String> messages = new ArrayList<String>();

	public synchronized void addException(String message, Exception e) {
		messages.add(message + ": " + e);
		kLogger.log(Level.WARNING, message, e);
	}

	public synchronized ArrayList<String> getMessages() {
		return new ArrayList<String>(messages);
	}
}
