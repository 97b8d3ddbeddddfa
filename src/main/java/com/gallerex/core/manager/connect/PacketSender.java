/*
 * Holds packets in a thread-safe FIFO queue until flush hands them to the owning ConnectManager,
 * each through the write method that its SendMode names. enqueue silently drops packets whose type
 * is in filteredPacketTypes, so alive packets, order entry, amend and cancel, and quote and chart
 * subscriptions are never queued. clear discards everything still queued.
 */
package com.gallerex.core.manager.connect;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class PacketSender {
    public static class PendingPacket {
        public PacketResponseTracker.ResponseCallback callback;
        public SendMode mode;
        public BasePacket packet;
        /**
         * Retry count passed on to the waiting write modes; Write and writeEncrypt ignore it.
         */
        public int retry;

        public PendingPacket(SendMode mode, int retry, BasePacket packet, PacketResponseTracker.ResponseCallback callback) {
            this.mode = mode;
            this.packet = packet;
            this.retry = retry;
            this.callback = callback;
        }
    }

    public enum SendMode {
        Write,
        writeAndWait,
        writeEncrypt,
        writeEncryptAndWait
    }

    /**
     * Checked against each packet's get_pt() through a list of boxed Integers built in the
     * constructor.
     */
    public static int[] filteredPacketTypes = new int[]{PacketDef.Alive.get_pt(), PacketDef.EnterOrder.get_pt(), PacketDef.AmendOrder.get_pt(), PacketDef.CancelOrder.get_pt(), PacketDef.SubscribeQuote.get_pt(), PacketDef.SubscribeChart.get_pt()};
    private ConnectManager connection;
    private Queue<PendingPacket> sendQueue;
    private ArrayList<Integer> filteredTypeList;

    public PacketSender(ConnectManager ctx) {
        this.connection = ctx;
        this.sendQueue = new ConcurrentLinkedQueue();
        this.filteredTypeList = new ArrayList();
        for (int type : filteredPacketTypes) {
            this.filteredTypeList.add(Integer.valueOf(type));
        }
    }

    /**
     * Polls until the queue is empty, so packets added by other threads during the loop are sent
     * in the same call. writeEncryptAndWait goes to writeWithCallback, carrying the retry count
     * and callback just as writeAndWait does.
     */
    public void flush() {
        PendingPacket pkt = this.sendQueue.poll();
        while (pkt != null) {
            switch (pkt.mode) {
                case Write:
                    this.connection.writePacket(pkt.packet);
                    break;
                case writeAndWait:
                    this.connection.writeAndWait(pkt.packet, pkt.retry, pkt.callback);
                    break;
                case writeEncrypt:
                    this.connection.writeEncrypted(pkt.packet);
                    break;
                case writeEncryptAndWait:
                    this.connection.writeWithCallback(pkt.packet, pkt.retry, pkt.callback);
                    break;
                default:
                    break;
            }
            pkt = this.sendQueue.poll();
        }
    }

    public void enqueue(PendingPacket packet) {
        if (!this.filteredTypeList.contains(Integer.valueOf(packet.packet.get_pt()))) {
            this.sendQueue.add(packet);
        }
    }

    public void clear() {
        this.sendQueue.clear();
    }
}
