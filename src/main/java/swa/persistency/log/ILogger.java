package swa.persistency.log;

/**
 * Where the program's log lines go.
 */
public interface ILogger {

	void print(String message);
}
