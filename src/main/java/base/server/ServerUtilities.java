package base.server;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work of the server off the caller's thread.
 */
public class ServerUtilities {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "server-invokeLater");
		t.setDaemon(true);
		return t;
	});

	/** Runs the task later on a thread of its own; an exception it throws is printed. */
	public static void invokeLater(Runnable task) {
		EXECUTOR.execute(() -> {
			try {
				task.run();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		});
	}
}
