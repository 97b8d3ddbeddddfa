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
 * Keeps sent packets until a response with the expected packet type
 * and sequence arrives, and reports the ones that time out.
 */
public class PacketResponseTracker {
    
    public interface ResponseCallback {
        public void onStatusOK(BasePacket response);
        public void onTimeout();
    }
    
    /**
     * Entries are keyed by the sent packet's sequence; a repeated sequence replaces the earlier
     * entry.
     */
    public static class PendingPacket {
        
        public BasePacket packet;
        public ResponseCallback callback;
        public int packetType;
        
        // the sent time in seconds
        public long sentTime;
        
        public PendingPacket(BasePacket packet, int packetType, ResponseCallback callback) {
            this.packet = packet;
            this.packetType = packetType;
            this.callback = callback;
            this.sentTime = CommonUtils.currentTimeSeconds();
        }
    }
    
    protected int timeoutSeconds = 0;

    /**
     * Checks every second while requests remain. Expired entries are removed first and their
     * onTimeout callbacks run afterwards. With the 30 second default, a packet sent at t=200
     * expires on the first check at or after t=230.
     */
    protected Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
                                    
            Iterator<Map.Entry<Integer, PendingPacket>> it = pendingRequests.entrySet().iterator();
            while (it.hasNext()) {
                PendingPacket fi = it.next().getValue();
                if (CommonUtils.currentTimeSeconds() - fi.sentTime >= timeoutSeconds) {
                    // remove the timed out request
                    it.remove();
                    timedOutRequests.add(fi);
                }
            }
            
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
    
    protected Handler handler = new Handler();
    protected ConnectManager connection;
    protected ConcurrentHashMap<Integer, PendingPacket> pendingRequests;
    protected ArrayList<PendingPacket> timedOutRequests;
    
    public PacketResponseTracker(ConnectManager connection) {
        this.connection = connection;
        this.pendingRequests = new ConcurrentHashMap<Integer, PendingPacket>();
        this.timedOutRequests = new ArrayList<PendingPacket>();
        
        // listen to connection status
        ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);
    }
    
    protected void clearPending() {
        pendingRequests.clear();
    }
    
    /**
     * Packet type must match, and so must the sequence, unless the response carries -1. Only the
     * first match found in map iteration order is handled. An entry with no callback is matched
     * but stays pending.
     */
    public void onPacketReceived(BasePacket pkt) {

        if (pendingRequests.size() == 0) {
            // simple optimization, no lock needed
            return;
        }

        int packetType = pkt.get_pt();

        Iterator<Map.Entry<Integer, PendingPacket>> it = pendingRequests.entrySet().iterator();
        while (it.hasNext()) {

            PendingPacket pi = it.next().getValue();
            
            // a sequence of -1 matches any pending packet of the same type
            boolean match = pkt.get_seq() == -1 || pi.packet.get_seq() == pkt.get_seq();
            match = match && pi.packetType == packetType;

            if (match) {
                if (pi.callback != null) {
                    // remove the answered request
                    it.remove();
                    pi.callback.onStatusOK(pkt);
                }
                return;
            }
        }
    }
    
    /**
     * A zero timeout becomes 30 seconds. The timer is posted only for the first pending entry,
     * since the running task keeps rescheduling itself while any remain.
     */
    public void addRequest(BasePacket packet, int packetType, ResponseCallback callback) {
    
        if (timeoutSeconds == 0) {
            timeoutSeconds = 30;
        }

        PendingPacket pi = new PendingPacket(packet, packetType, callback);

        boolean firstRequest = (pendingRequests.size() == 0);
        
        pendingRequests.put(packet.get_seq(), pi);
        
        if (firstRequest) {
            handler.postDelayed(timeoutTask, 1000);
        }
    }
    
    // get notification when the connection is lost, and clear all pending requests
    // instead of waiting for timeout
    public void onEvent(ConnectManager.ConnectCloseEvent ev) {            
        // Requests cleared here never get onTimeout.
        if (ev.quoteInfo.isSameMarket(this.connection.getQuoteInfo())) {
            // clear all pending packets if this connection is closed
            clearPending();
        }
    }
    
    // listen to login status change
    public void onEvent(ConnectManager.LoginStateEvent loginEvent) {
        // Every login state change clears pending requests, but only on a connection whose service
        // type is Login.
        if (connection.getServiceType() == ConnectManager.ServiceType.Login) {
            clearPending();
        }
    }
    
}
