package renvolia.mobile.framework;

import java.util.LinkedList;

/**
 * A first-in first-out queue whose dequeue waits until an element is there.
 */
public class BlockingQueue
{
	private final LinkedList _items = new LinkedList();

	public BlockingQueue()
	{
	}

	public void enqueue(Object o) throws InterruptedException
	{
		synchronized (_items)
		{
			_items.addLast(o);
			_items.notifyAll();
		}
	}

	public Object dequeue() throws InterruptedException
	{
		synchronized (_items)
		{
			while (_items.isEmpty())
				_items.wait();
			return _items.removeFirst();
		}
	}
}
