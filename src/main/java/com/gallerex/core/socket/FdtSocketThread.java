/*
 * Runs a looper thread that owns one SocketBase at a time and performs every socket action through
 * its handler. openSocket, disconnect and sendPacket post messages from other threads, and
 * LoopHandler carries them out here. The constructor blocks until run has created the handler, so
 * posting can start at once. Packets and state changes that the SocketBase reader posts back to
 * the same handler go to a PacketDispatchThread, which calls the listener from setListener.
 */
package com.gallerex.core.socket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

import pkt.java.BasePacket;

import com.gallerex.common.log.LogUtils;

public class FdtSocketThread extends Thread {

	public class LoopHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			
			switch (message.what) {

				case 1:
				case 2:
					// Codes 1 and 2 are the packets and state changes posted by SocketBase.
					dispatcher.enqueue(message.what, message.arg2, message.obj, message.arg1); // do not block FdtSocketThread
					break;

				case 3:
					LogUtils.debug("css", "[FDTSocket/WHAT_OPEN_SOCKET]");
					// openSocket joined them as "host:port", so index 0 is the host and index 1
					// the port.
					String[] parsedHost = ((String) message.obj).split(":");
					String host = parsedHost[0];
					int port = Integer.parseInt(parsedHost[1]);
					// Any current socket is closed without an event first; its replacement reuses
					// this thread's single read buffer and reports to the same handler.
					closeSocket(false, message.arg2, true);
					socket = new SocketBase(buffer, bufferSize);
					socket.connect(host, port, handler, message.arg1);
					break;

				case 4:
					boolean sendEvent = (message.arg1 == 1) ? true : false;
					closeSocket(sendEvent, message.arg2, false);
					break;

				case 5:
					if (socket == null) {
						LogUtils.error("css", "[FDTSocket/LoopingHandler/WHAT_OUT_PACKET] Socket is null! BasePacket=" + message.obj);
					} else {
						// False means not yet connected, already closed, no encoded data or a
						// failed write; it is only logged.
						if (!socket.send(message.arg1, message.arg2, (BasePacket) message.obj)) {
							LogUtils.error("css", "[FDTSocket/LoopingHandler/WHAT_OUT_PACKET] BasePacket=" + message.obj);
						}
					}
					break;

				default:
					break;
			}
		}
	}

	protected SocketBase socket;
	protected Handler handler;

	protected byte[] buffer = null;
	protected final int bufferSize = 65536;

	protected PacketDispatchThread dispatcher = new PacketDispatchThread();

	protected String host;

	public FdtSocketThread() {
		setDaemon(true);
		start();
		awaitHandler();
	}

	private void closeSocket(boolean sendEvent, int arg2, boolean forOpening) {
		if (socket != null) {
			try {
				SocketBase s = socket;
				// Clearing the field first makes getSocketId report Integer.MIN_VALUE while
				// closeSock waits up to 250 ms for the reader thread.
				socket = null;
				s.closeSock(sendEvent);
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	public String getHost() {
		return host;
	}

	public void openSocket(String host, int port, int socketId) { // called outside this thread
		LogUtils.debug("css", "[FDTSocket/openSock] ip: " + host + " port: " + port);
		this.host = host + ":" + port;

		Message message = handler.obtainMessage(3);
		message.obj = host + ":" + port;
		message.arg1 = socketId;
		message.arg2 = getSocketId();
		
		// Dropping every pending message discards queued sends and earlier opens or disconnects,
		// so only requests posted after this one still run.
		handler.removeCallbacksAndMessages(null);
		handler.sendMessage(message);
	}

	public void disconnect(boolean sendEvent) { // called outside this thread
		Message msg = handler.obtainMessage(4);
		msg.arg1 = sendEvent ? 1 : 0;
		msg.arg2 = getSocketId();
		
		handler.removeCallbacksAndMessages(null);
		handler.sendMessage(msg);
	}
	
	public boolean sendPacket(int arg1, int arg2, BasePacket packet) { // called outside this thread
		boolean success = false;

		if ((handler != null) && (packet != null)) {
			Message message = handler.obtainMessage(5);
			message.arg1 = arg1;
			message.arg2 = arg2;
			message.obj = packet;
	
			// True only means the message was queued; the write happens later on this thread.
			success = handler.sendMessage(message);
		}
		
		return success;
	}

	protected synchronized void awaitHandler() {
		while (handler == null) {
			try {
				// run() notifies once handler is assigned; a notify before this wait is not lost,
				// as handler is then already set.
				wait();
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	protected synchronized void notifyHandlerReady() {
		notify();
	}

	public int getSocketId() {
		return (socket == null) ? Integer.MIN_VALUE : socket.getSocketId();
	}

	public void setListener(SocketBase.PacketListener l) {
		if (dispatcher != null) {
			dispatcher.setListener(l);
		}
	}

	@Override
	public void run() {
		Looper.prepare();

		handler = new LoopHandler();
		notifyHandlerReady();
		buffer = new byte[bufferSize];

		Looper.loop();
	}

}
