/*
 * Drives keep-alive traffic for one ConnectManager with two Android Handlers bound to the thread
 * that builds it. The constructor registers on the application's event bus. An open event for this
 * connection's market, or a login event on a Login connection, starts a loop that writes an alive
 * packet every intervalMs. It also posts a one-shot callback at three intervals that calls the
 * listener's onKeepAlive. resetTimeout pushes that callback back by three intervals, and close or
 * login-state events stop the loop.
 */
package com.gallerex.core.manager.connect;

import android.os.Handler;

import com.gallerex.core.manager.connect.ConnectManager.ConnectCloseEvent;
import com.gallerex.core.manager.connect.ConnectManager.ConnectOpenEvent;
import com.gallerex.core.manager.connect.ConnectManager.LoginEvent;
import com.gallerex.core.manager.connect.ConnectManager.LoginStateEvent;
import com.gallerex.core.manager.connect.ConnectManager.ServiceType;
import com.gallerex.forex.ForexApplication;

import pkts.AlivePacket;

public class KeepAliveScheduler {
    public interface KeepAliveListener {
        void onKeepAlive();

        void onTimeout();
    }

    protected ConnectManager connection;
    /**
     * Defaults to 10 seconds, giving a 30-second timeout; startKeepAlive turns 0 into 90 seconds.
     */
    protected int intervalMs = 10000;
    protected KeepAliveListener listener;
    protected Runnable keepAliveRunnable;
    protected Handler keepAliveHandler;
    protected Runnable timeoutRunnable;
    protected Handler timeoutHandler;

    protected void sendKeepAlive() {
        AlivePacket alive = new AlivePacket();
        alive.m_seq = ConnectManager.nextPacketSeq();
        this.connection.writePacket(alive);
    }

    public KeepAliveScheduler(ConnectManager conn) {
        // Each run sends one packet and re-posts itself, so the loop continues until its callbacks
        // are removed.
        this.keepAliveRunnable = new Runnable() {
            @Override
            public void run() {
                KeepAliveScheduler.this.sendKeepAlive();
                KeepAliveScheduler.this.keepAliveHandler.postDelayed(this, (long) KeepAliveScheduler.this.intervalMs);
            }
        };
        this.keepAliveHandler = new Handler();
        this.timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (KeepAliveScheduler.this.listener != null) {
                    KeepAliveScheduler.this.listener.onKeepAlive();
                }
            }
        };
        this.timeoutHandler = new Handler();
        this.connection = conn;
        ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);
    }

    public void setListener(KeepAliveListener listener) {
        this.listener = listener;
    }

    protected void scheduleTimeout() {
        if (this.timeoutRunnable != null) {
            this.timeoutHandler.removeCallbacks(this.timeoutRunnable);
        }
        this.timeoutHandler.postDelayed(this.timeoutRunnable, (long) (this.intervalMs * 3));
    }

    /**
     * Calls the listener's onTimeout first, then cancels and re-posts the timeout callback three
     * intervals from now, which is 30 seconds at the default.
     */
    public void resetTimeout() {
        if (this.listener != null) {
            this.listener.onTimeout();
        }
        if (this.timeoutRunnable != null) {
            this.timeoutHandler.removeCallbacks(this.timeoutRunnable);
            scheduleTimeout();
        }
    }

    protected void startKeepAlive() {
        if (this.intervalMs == 0) {
            this.intervalMs = 90000;
        }
        this.keepAliveHandler.postDelayed(this.keepAliveRunnable, (long) this.intervalMs);
        scheduleTimeout();
    }

    /**
     * Matches when both sides have no quote info or the event's market equals this connection's.
     * Only the send loop is cancelled; a posted timeout callback stays.
     */
    public void onEvent(ConnectCloseEvent event) {
        if ((event.quoteInfo == null && this.connection.getQuoteInfo() == null)
                || (event.quoteInfo != null && event.quoteInfo.isSameMarket(this.connection.getQuoteInfo()))) {
            if (this.keepAliveHandler != null && this.keepAliveRunnable != null) {
                this.keepAliveHandler.removeCallbacks(this.keepAliveRunnable);
            }
        }
    }

    /**
     * Stops the send loop on Login connections for any login-state event.
     */
    public void onEvent(LoginStateEvent event) {
        if (this.connection.getServiceType() == ServiceType.Login && this.keepAliveHandler != null && this.keepAliveRunnable != null) {
            this.keepAliveHandler.removeCallbacks(this.keepAliveRunnable);
        }
    }

    /**
     * Calls isSameMarket on the event's quote info, so open events must carry one.
     */
    public void onEventMainThread(ConnectOpenEvent event) {
        if (event.quoteInfo.isSameMarket(this.connection.getQuoteInfo())) {
            startKeepAlive();
        }
    }

    public void onEventMainThread(LoginEvent event) {
        if (this.connection.getServiceType() == ServiceType.Login) {
            startKeepAlive();
        }
    }
}
