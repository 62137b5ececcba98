package base.security;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The program's log: lines with their time, on the standard output.
 */
public class SystemLogs {

	private SystemLogs() {
	}

	public static PrintStream getPrintStream() {
		return System.out;
	}

	public static void println(String message) {
		getPrintStream().println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + message);
	}
}
