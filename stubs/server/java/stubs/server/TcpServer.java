/* Local stand-in for the app's servers (stubs/, see README): a TCP listener speaking the app's packet protocol. */
package stubs.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.PublicKey;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;

/**
 * One listener of the packet protocol on 127.0.0.1. The role is "LOGIN" (the login gateway) or a
 * market code (that market's app/trade/quote server); every accepted socket gets a Session.
 */
public class TcpServer implements Runnable {

    final String mRole;
    final ServerState mState;
    final PublicKey mPublicKey;
    final ScheduledExecutorService mScheduler;
    private final List<Session> mSessions = new CopyOnWriteArrayList<Session>();
    private ServerSocket mSocket;

    public TcpServer(String role, ServerState state, PublicKey publicKey, ScheduledExecutorService scheduler) {
        mRole = role;
        mState = state;
        mPublicKey = publicKey;
        mScheduler = scheduler;
    }

    public int start(int port) throws IOException {
        mSocket = new ServerSocket(port, 50, InetAddress.getByName(Bundle.HOST));
        Thread t = new Thread(this, "stub-" + mRole + "-accept");
        t.setDaemon(true);
        t.start();
        return mSocket.getLocalPort();
    }

    @Override
    public void run() {
        while (mSocket != null && !mSocket.isClosed()) {
            try {
                Socket s = mSocket.accept();
                s.setTcpNoDelay(true);
                Session session = new Session(this, s);
                mSessions.add(session);
                Thread t = new Thread(session, "stub-" + mRole + "-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    void remove(Session session) {
        mSessions.remove(session);
    }

    public void stop() {
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
        }
        for (Session s : mSessions) {
            s.close();
        }
        mSessions.clear();
    }
}
