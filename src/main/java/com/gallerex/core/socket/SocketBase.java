/*
 * Wraps one TCP connection on its own thread. connect stores the target and starts run, which
 * opens the socket with a ten-second timeout. It then reads into the caller's buffer until end of
 * stream, an error or closeSock, cutting the bytes into packets. Each packet is posted to the
 * handler as code 1 and each state change as code 2, both with socketId in arg2. send writes from
 * another thread; since a Thread starts only once, each connection needs a new SocketBase.
 */
package com.gallerex.core.socket;

import android.os.Handler;
import android.os.Message;

import com.gallerex.alert.ToastTask;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.log.LogUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import pkt.cutter.BinPacketCutter;
import pkt.java.BasePacket;
import pkt.java.CutErrorPacket;
import pkt.java.InterfacePacket;

import pkts.QuoteUpdatePacket;

public class SocketBase extends Thread {

	public static interface PacketListener {

		public void onPacket(int type, int arg2, Object obj, int arg1);

	}

	protected String host;
	protected int port;

	protected int socketId;

	// connection related
	protected boolean connectPending = true;
	/**
	 * Set only after both streams exist; send refuses writes and the read loop stops once it is
	 * false.
	 */
	protected boolean connected = false;
	protected final int connectTimeout = 10 * 1000;
	protected DataInputStream inputStream;
	protected DataOutputStream outputStream;

	protected Handler handler; // notify the state to a thread

	protected Socket socket = null;

	protected byte[] readBuffer = null;
	protected int frameLength = 0;
	protected int readLength;

	protected BinPacketCutter cutter = new BinPacketCutter();

	/**
	 * The buffer is owned by the caller and overwritten on every read; length caps each read.
	 */
	public SocketBase(byte[] buffer, int length) {
		super();
		readBuffer = buffer;
		readLength = length;
	}

	public int getSocketId() {
		return socketId;
	}

	/**
	 * arg1 carries the state: 1 after connecting, 2 on connect failure or a read exception, 3 on
	 * end of stream or a write failure.
	 */
	protected void notifyState(int arg1, String err) {
		Message msg = new Message();

		msg.what = 2;
		msg.arg1 = arg1;
		msg.arg2 = socketId;
		msg.obj = err;

		// Read into a local so that closeSock nulling the field cannot slip in between the check
		// and the send.
		Handler handler = this.handler;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	public void connect(String host, int port, Handler handler, int socketId) {

		this.host = host;
		this.port = port;
		this.socketId = socketId;

		// run connects only while this is false, and sets it back to true once connected.
		this.connectPending = false;
		this.handler = handler;
		setDaemon(true);
		start(); // check connected inside run
	}

	protected void dispatchPacket(BasePacket packet) {
		
		if (LogUtils.enabled) {
			// Quote updates are left out of the log.
			if (!(packet instanceof QuoteUpdatePacket)){
				LogUtils.warning("css", "[SocketBase/dispatchPacket] ip: " + this.host + " port: " + this.port +
									" packet = " + packet.getPacketType().name(),
									" Content: " + packet.toJsonString());
			}
		}
		
		Message msg = new Message();
		msg.what = 1;
		msg.arg2 = socketId;
		msg.obj = packet;

		Handler handler = this.handler;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	// to close the socket, and join itself
	public void closeSock(boolean sendEvent) throws InterruptedException, IOException {
		LogUtils.debug("css", "[SocketBase/closeSock(boolean)] isAlive=" + connected);

		// drop the handler so no more state messages are sent
		handler = null;
		boolean callback = connected;
		// Clearing connected ends run's do-while and makes the read loop skip its failure reports.
		connected = false;

		// A blocked socket read ignores interrupt, so the join may time out after 250 ms; shutting
		// input down below makes that read return end of stream.
		interrupt();
		try {
			join(250);
		} catch (InterruptedException e) {
		}

		// Each close step has its own try so a failure in one still lets the later ones run, and
		// the fields end up null either way.
		try {
			if (socket != null) {
				socket.shutdownInput();
			}

			if (inputStream != null) {
				inputStream.close();
			}
		} catch (Exception e) {
		} finally {
			inputStream = null;
		}

		try {
			if (socket != null) {
				socket.shutdownOutput();
			}

			if (outputStream != null) {
				outputStream.close();
			}
		} catch (Exception e) {
		} finally {
			outputStream = null;
		}

		// close the socket
		try {
			if (socket != null) {
				socket.close();
			}

		} catch (Exception e) {
		} finally {
			socket = null;
		}

		if (callback) {
			if (sendEvent) {
				notifyState(2, "ActiveDisconnect");
			} else {
				LogUtils.debug("ccma", "SocketBase closeSock sendEvent false");
			}
		}
	}

	public boolean send(int nSockId, int nClientRef, BasePacket packet) {
		// Refuses writes until run() has connected, and after closeSock.
		if (!connected || outputStream == null) {
			return false;
		}

		// The packet is wrapped with the socket id and client reference before encoding; a null
		// encoding returns false.
		InterfacePacket intfPacket = new InterfacePacket(nSockId, nClientRef, packet);
		byte[] data = intfPacket.toBinary();

		if (data != null) {
			try {

				if (LogUtils.enabled) {
					LogUtils.warning("css",
									"[SocketBase/writeData] ip: " + this.host + " port: " + this.port +
									" packet = " + packet.getPacketType().name(),
									" Content: " + packet.toJsonString());
				}

				outputStream.write(data, 0, data.length);
				outputStream.flush();
				return true;

			} catch (IOException e) {
				notifyState(3, "SocketWrite");
				e.printStackTrace();
				return false;
			}
		}

		return false;
	}

	@Override
	public void run() {
		if (!connectPending) { // a connection was requested by connect()
			try {
				// socket connection address
				LogUtils.error("====Socket链接地址====",host+":"+port);
				socket = new Socket();
				// Connecting blocks this thread, not the caller, for at most ten seconds.
				socket.connect(new InetSocketAddress(host, port), connectTimeout);
				socket.setKeepAlive(true);
				socket.setReuseAddress(true);
				socket.setTcpNoDelay(true);

				inputStream = new DataInputStream(socket.getInputStream());
				outputStream = new DataOutputStream(socket.getOutputStream());

				connectPending = true;
				connected = true;
				notifyState(1, "ConnectionEstablish");

			} catch (Exception e) {
				LogUtils.debug("ccma", "SocketBase CONNECT_FAIL e : " + e.getMessage());
				// After a failed connect run returns before the read loop, so the null streams are
				// never read.
				notifyState(2, "ConnectionEstablish");
				e.printStackTrace();
				return;
			}
		}

		do {
			try {
				// will be blocked until some data arrives
				frameLength = inputStream.read(readBuffer, 0, readLength);

				if (frameLength <= 0) { // end of stream; report it only if the close was not requested
					// After closeSock, the input shutdown and cleared connected both keep this end
					// of stream from being reported.
					if (socket != null && !socket.isInputShutdown()) {
						if (connected) {
							LogUtils.debug("ccma", "SocketBase CONNECT_CLOSE1 m_nFrameL : " + frameLength + ", Connected : " + socket.isConnected());
							notifyState(3, "SocketRead");
						}
					}
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.debug("ccma", "SocketBase CONNECT_CLOSE 3, m_bAlive : " + connected + ", e :" + e.getMessage());
				if (connected) {
					notifyState(2, "SocketRead");
				}
				break;
			}

			BasePacket[] packets = null;
			try {
				// Only the frameLength bytes just read are passed; a cutter exception leaves
				// packets null, so nothing is dispatched for this read.
				cutter.putData(readBuffer, frameLength);
				packets = cutter.cut();
			} catch (Exception e) {
			}

			if (packets != null) {
				for (BasePacket packet : packets) {
					// A cut error is logged, shown as a toast outside the PROD and UAT
					// environments, and still dispatched like any packet.
					if (packet != null && packet instanceof CutErrorPacket) {
						AppDefine.ConnectEnv env = BaseApplication.getInstance().getConnectEnv();
						if (env != null && env != AppDefine.ConnectEnv.PROD && env != AppDefine.ConnectEnv.UAT) {
							new ToastTask().execute("check server version\n\n" + ((CutErrorPacket) packet).getMsg());
						}
						LogUtils.error("[SocketBase/Error]", "" + ((CutErrorPacket) packet).getMsg());
					}
					dispatchPacket(packet);
				}
			}
		} while (connected);
	}

}
