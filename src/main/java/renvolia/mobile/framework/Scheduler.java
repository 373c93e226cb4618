package renvolia.mobile.framework;

/**
 * Runs a task's runTask on its own thread, once after a delay or repeatedly with a period (both
 * in milliseconds). It starts when constructed. The id passed to runTask is the id of the
 * scheduler's thread; while the task reports that id from getSchdeulerThrdId (its previous run
 * from this scheduler is still in flight), a tick is skipped. A period of 0 or less runs once.
 */
public class Scheduler
{
	private final ICustomRunnable _task;
	private final long _delay;
	private final long _period;
	private final Object _wait = new Object();
	private volatile boolean _cancelled = false;
	private final Thread _thread;

	public Scheduler(ICustomRunnable task, long delay)
	{
		this(task, delay, 0);
	}

	public Scheduler(ICustomRunnable task, long delay, long period)
	{
		_task = task;
		_delay = delay < 0 ? 0 : delay;
		_period = period;
		_thread = new Thread(new Runnable()
		{
			public void run()
			{
				loop();
			}
		}, "Scheduler");
		_thread.setDaemon(true);
		_thread.start();
	}

	private void loop()
	{
		long id = Thread.currentThread().getId();
		long next = System.currentTimeMillis() + _delay;
		try
		{
			while (!_cancelled)
			{
				synchronized (_wait)
				{
					long now = System.currentTimeMillis();
					while (!_cancelled && now < next)
					{
						_wait.wait(next - now);
						now = System.currentTimeMillis();
					}
				}
				if (_cancelled)
					break;

				if (_task.getSchdeulerThrdId() != id)
				{
					try
					{
						_task.runTask(id);
					}
					catch (Throwable t)
					{
						RenvoliaException.InnerException(t);
						Trace.WriteError("Scheduler.runTask", String.valueOf(t));
					}
				}

				if (_period <= 0)
					break;
				next = System.currentTimeMillis() + _period;
			}
		}
		catch (InterruptedException e)
		{
			RenvoliaException.InnerException(e);
		}
	}

	public void cancel()
	{
		_cancelled = true;
		synchronized (_wait)
		{
			_wait.notifyAll();
		}
	}

	public boolean isCancelled()
	{
		return _cancelled;
	}
}
