/*
 * Passes a message and an exception to one class-wide java.util.logging logger at WARNING level.
 */
package com.torretro.dms.db;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs the exceptions a session's pages caught.
 */
public class ExceptionHandler {

	private static final Logger kLogger = Logger.getLogger(ExceptionHandler.class.getName());

	public synchronized void addException(String message, Exception e) {
		kLogger.log(Level.WARNING, message, e);
	}
}
