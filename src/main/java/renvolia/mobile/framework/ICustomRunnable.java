package renvolia.mobile.framework;

/**
 * A task that a Scheduler runs; the id tells which scheduler's tick it is.
 */
public interface ICustomRunnable
{
	void runTask(long id);

	long getSchdeulerThrdId();
}
