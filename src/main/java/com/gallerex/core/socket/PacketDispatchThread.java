/*
 * Delivers queued socket messages to a listener on its own daemon thread, started by the
 * constructor, in the order enqueue received them. enqueue adds to a lock-free queue and wakes the
 * thread, which polls until the queue is empty and then waits.
 */
package com.gallerex.core.socket;

import java.util.concurrent.ConcurrentLinkedQueue;

public class PacketDispatchThread extends Thread {

	protected class QueuedMessage {
		public int type;
		public int arg2;
		public int arg1;
		public Object payload;

		public QueuedMessage(int type, int arg2, Object payload, int arg1) {
			this.type = type;
			this.arg2 = arg2;
			this.arg1 = arg1;
			this.payload = payload;
		}
	}

	protected SocketBase.PacketListener listener = null;
	protected ConcurrentLinkedQueue<QueuedMessage> queue = new ConcurrentLinkedQueue();

	public PacketDispatchThread() {
		setDaemon(true);
		start();
	}

	protected synchronized void waitForWork() {
		try {
			// Checked under the lock enqueue's notify takes: a message queued after run()'s poll
			// found the queue empty would otherwise be left waiting for the next one.
			if (queue.isEmpty()) {
				wait();
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void enqueue(int type, int arg2, Object payload, int arg1) {
		QueuedMessage message = new QueuedMessage(type, arg2, payload, arg1);
		queue.add(message);
		notifyWork(message);
	}

	/**
	 * notify needs the monitor that waitForWork waits on, hence the synchronized method.
	 */
	protected synchronized void notifyWork(QueuedMessage message) {
		notify();
	}

	public void setListener(SocketBase.PacketListener l) {
		listener = l;
	}

	/**
	 * Without a listener, polled messages are dropped, not kept for later.
	 */
	protected void deliver(QueuedMessage message) {
		if (listener != null) {
			listener.onPacket(message.type, message.arg2, message.payload, message.arg1);
		}
	}

	@Override
	public void run() {
		while (true) {
			QueuedMessage message = null;

			if ((message = queue.poll()) == null) {
				// Waking, by notify or interrupt, just loops back to poll again.
				waitForWork();

			} else {
				deliver(message);
			}
		}
	}

}
