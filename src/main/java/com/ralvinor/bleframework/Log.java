package com.ralvinor.bleframework;

/**
 * This class forwards log messages to the registered listener
 */
public class Log {

	private static final boolean ENABLE_SHOW_BLE_DATA = false;

	/**
	 * The listener is static, so one registration serves every caller in the process. Passing null
	 * silences all logging.
	 */
	public static void setOnLogListener(onLogListener list) {
		listener = list;
	}

	/**
	 * Classes in this package that call Log without importing android.util.Log resolve to this
	 * class, so their messages go only to this listener.
	 */
	private static onLogListener listener;

	/**
	 * send a VERBOSE log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void v(String tag, String msg) {
		// With no listener registered, messages are dropped rather than written to the system log.
		if (listener != null)
			listener.v(tag, msg);
	}

	/**
	 * send a DEBUG log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void d(String tag, String msg) {
		if (listener != null)
			listener.d(tag, msg);

	}

	/**
	 * send an INFO log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void i(String tag, String msg) {
		if (listener != null)
			listener.i(tag, msg);
	}

	/**
	 * Send a WARN log message .
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void w(String tag, String msg) {
		if (listener != null)
			listener.w(tag, msg);
	}

	/**
	 * Send an ERROR log message .
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void e(String tag, String msg) {
		if (listener != null)
			listener.e(tag, msg);
	}

	/**
	 * Send an ERROR log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static void e(String tag, String msg, Exception tr) {
		if (listener != null)
			listener.e(tag, msg, tr);
	}

	/**
	 * Receives the log messages
	 */
	public interface onLogListener {
		/**
		 * send a DEBUG log message.
		 * 
		 * @param tag
		 *            Used to identify the source of a log message. It usually
		 *            identifies the class or activity where the log call occurs.
		 * @param msg
		 *            The message you would like logged.
		 */
		public void d(String tag, String msg);

		/**
		 * send an INFO log message.
		 * 
		 * @param tag
		 *            Used to identify the source of a log message. It usually
		 *            identifies the class or activity where the log call occurs.
		 * @param msg
		 *            The message you would like logged.
		 */
		public void i(String tag, String msg);

		/**
		 * send a VERBOSE log message.
		 * 
		 * @param tag
		 *            Used to identify the source of a log message. It usually
		 *            identifies the class or activity where the log call occurs.
		 * @param msg
		 *            The message you would like logged.
		 */
		public void v(String tag, String msg);

		/**
		 * Send a WARN log message .
		 * 
		 * @param tag
		 *            Used to identify the source of a log message. It usually
		 *            identifies the class or activity where the log call occurs.
		 * @param msg
		 *            The message you would like logged.
		 */
		public void w(String tag, String msg);

		/**
		 * Send an ERROR log message and log the exception.
		 * 
		 * @param tag
		 *            Used to identify the source of a log message. It usually
		 *            identifies the class or activity where the log call occurs.
		 * @param msg
		 *            The message you would like logged.
		 * @param tr
		 *            An exception to log
		 */
		public void e(String tag, String msg, Exception tr);

		/**
		 * Send an ERROR log message .
		 * 
		 * @param tag
		 *            Used to identify the source of a log message. It usually
		 *            identifies the class or activity where the log call occurs.
		 * @param msg
		 *            The message you would like logged.
		 */
		public void e(String tag, String msg);

	}

}
