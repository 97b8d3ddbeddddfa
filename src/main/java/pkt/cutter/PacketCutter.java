/*
 * Contract for cutters: putData buffers incoming bytes, and cut returns the packets completed so
 * far.
 */
package pkt.cutter;

import pkt.java.BasePacket;

import share.log.FLog;

public abstract class PacketCutter
{
    abstract public BasePacket[] cut();

    abstract public void putData(byte[] bt);

    static void log(String msg)
    {
        FLog.info(msg);
    }
}
