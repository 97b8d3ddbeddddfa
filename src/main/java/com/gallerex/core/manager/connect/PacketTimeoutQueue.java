/*
 * Tracks sent packets by sequence number until a reply of the expected packet type arrives, firing
 * onStatusOK, or until the timeout passes, firing onTimeout. addRequest stores the entry and, when
 * the map was empty, starts a one-second check on a Handler that reschedules itself while entries
 * remain. Incoming packets reach onPacketReceived, and connection-close or login-state events drop
 * all pending entries without calling any callback.
 */
package com.gallerex.core.manager.connect;

import android.os.Handler;

import com.gallerex.common.CommonUtils;
import com.gallerex.forex.ForexApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pkt.java.BasePacket;

/**
 * Keeps sent packets until a response of the expected packet type arrives,
 * and reports the ones that time out.
 */
public class PacketTimeoutQueue {
    
    public interface TimeoutCallback {
        public void onStatusOK(BasePacket response);
        public void onTimeout();
    }
    
    public static class PendingPacket {
        
        public BasePacket packet;
        public TimeoutCallback callback;
        public int packetType;
        
        // the sent time in seconds
        public long sentTime;
        
        public PendingPacket(BasePacket packet, int packetType, TimeoutCallback callback) {
            this.packet = packet;
            this.packetType = packetType;
            this.callback = callback;
            this.sentTime = CommonUtils.currentTimeSeconds();
        }
    }
    
    /**
     * 0 means unset; the first addRequest sets it to 30.
     */
    protected int timeoutSeconds = 0;

    protected Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
                                    
            Iterator<Map.Entry<Integer, PendingPacket>> it = pendingRequests.entrySet().iterator();
            while (it.hasNext()) {
                PendingPacket fi = it.next().getValue();
                // E.g. sent at 100 s and checked at 130 s: 30 >= 30, so it times out.
                if (CommonUtils.currentTimeSeconds() - fi.sentTime >= timeoutSeconds) {
                    // remove the timed out request
                    it.remove();
                    timedOutRequests.add(fi);
                }
            }
            
            // The check stops once the map is empty, and the next addRequest into an empty map
            // starts it again.
            if (pendingRequests.size() > 0) {
                // requests still pending, check again in a second
                handler.postDelayed(this, 1000);
            }   
            
            // process timed out request
            if (timedOutRequests.size() > 0) {
                for (PendingPacket rq : timedOutRequests) {
                    if (rq.callback != null) {
                        rq.callback.onTimeout();
                    }
                }
                // clear this ArrayList
                timedOutRequests.clear();
            }
        }
        
    };
    
    /**
     * Created with no Looper argument, so it binds to the thread that builds this object, which
     * needs a Looper.
     */
    protected Handler handler = new Handler();
    protected ConnectManager connection;
    /**
     * Keyed by sequence number: a second request with the same sequence replaces the first, whose
     * callback then never fires.
     */
    protected ConcurrentHashMap<Integer, PendingPacket> pendingRequests;
    protected ArrayList<PendingPacket> timedOutRequests;
    
    /**
     * Registers on the application ConnectManager's bus, not through the passed connection.
     */
    public PacketTimeoutQueue(ConnectManager connection) {
        this.connection = connection;
        this.pendingRequests = new ConcurrentHashMap<Integer, PendingPacket>();
        this.timedOutRequests = new ArrayList<PendingPacket>();
        
        // listen to connection status
        ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);
    }
    
    protected void clearPending() {
        pendingRequests.clear();
    }
    
    public void onPacketReceived(BasePacket pkt) {

        if (pendingRequests.size() == 0) {
            // simple optimization, no lock needed
            return;
        }

        int packetType = pkt.get_pt();

        Iterator<Map.Entry<Integer, PendingPacket>> it = pendingRequests.entrySet().iterator();
        while (it.hasNext()) {

            PendingPacket pi = it.next().getValue();
            
            // Only the type is compared, so a reply goes to the first pending entry of that type
            // in the map's iteration order, which ConcurrentHashMap leaves unspecified.
            boolean match = pi.packetType == packetType;

            if (match) {
                // An entry with a null callback still matches and ends the search, but stays
                // pending until it times out.
                if (pi.callback != null) {
                    // remove the answered request
                    it.remove();
                    pi.callback.onStatusOK(pkt);
                }
                return;
            }
        }
    }
    
    public void addRequest(BasePacket packet, int packetType, TimeoutCallback callback) {
    
        if (timeoutSeconds == 0) {
            timeoutSeconds = 30;
        }

        PendingPacket pi = new PendingPacket(packet, packetType, callback);

        // Read before the put, so only a map that was empty starts the timer.
        boolean firstRequest = (pendingRequests.size() == 0);
        
        pendingRequests.put(packet.get_seq(), pi);
        
        if (firstRequest) {
            handler.postDelayed(timeoutTask, 1000);
        }
    }
    
    // get notification when the connection is lost, and clear all pending requests
    // instead of waiting for timeout
    public void onEvent(ConnectManager.ConnectCloseEvent ev) {            
        // Clears only when the closed connection's market matches this one's.
        if (ev.quoteInfo.isSameMarket(this.connection.getQuoteInfo())) {
            // clear all pending packets if this connection is closed
            clearPending();
        }
    }
    
    // listen to login status change
    public void onEvent(ConnectManager.LoginStateEvent loginEvent) {
        // Any login state event clears the map when this connection serves Login.
        if (connection.getServiceType() == ConnectManager.ServiceType.Login) {
            clearPending();
        }
    }
    
}
