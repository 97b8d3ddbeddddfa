/*
 * Splits accumulated UTF-8 text into JSON packets. putData appends decoded text. cut parses every
 * complete JSON object, flattens chained messages held under key L, decodes each one into a
 * packet, and keeps any unparsed remainder for the next call. Unparseable objects and decode
 * failures become CutErrorPacket entries instead of stopping the scan.
 */
package pkt.cutter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkt.java.BasePacket;
import pkt.java.CutErrorPacket;
import pkt.java.InterfacePacket;
import pkt.java.PacketDecodeException;
import pkt.json.ErrorJsonObject;
import pkt.json.MultiJson;
import pkt.util.BArray;

import share.util.GenStringUtil;

public class JsonPacketCutter extends PacketCutter
{
    GenStringUtil m_ms = new GenStringUtil();

    @Override
    public synchronized BasePacket[] cut()
    {
        MultiJson json = new MultiJson(m_ms.toString());
        JSONObject[] jss = json.getJsons();
        ArrayList<BasePacket> ai = new ArrayList<BasePacket>();
        List<JSONObject> jsons = new ArrayList<JSONObject>();

        for (JSONObject js : jss)
        {
            try
            {
                // If reading L fails partway, the entries already added stay queued, and the whole
                // object is also reported as an error packet.
                if (js.has("L"))
                {
                    // 链式的消息，拆分开
                    JSONArray jsa = js.getJSONArray("L");
                    for (int i = 0; i < jsa.length(); i++)
                    {
                        jsons.add(jsa.getJSONObject(i));
                    }
                }
                else
                {
                    jsons.add(js);
                }
            }
            catch (JSONException e)
            {
                CutErrorPacket extra = new CutErrorPacket("Error, Decoded packet data is not a correct Packet", js.toString());
                log("Error, Decoded packet data is not a correct Packet，reason：" + e.getMessage());
                ai.add(extra);
            }
        }

        for (int i = 0; i < jsons.size(); i++)
        {
            JSONObject js = jsons.get(i);
            // Entries that MultiJson returned as ErrorJsonObject are reported with their data
            // instead of being decoded.
            if (js instanceof ErrorJsonObject)
            {
                CutErrorPacket extra = new CutErrorPacket("Error, Decoded packet data is not a correct Packet",
                        ((ErrorJsonObject)js).getData());
                log("Error, Decoded packet data is not a correct Packet，data：" + ((ErrorJsonObject)js).getData());
                ai.add(extra);
                continue;
            }
            try
            {
                ai.add(InterfacePacket.fromJson(jsons.get(i)).getPacket());
            }
            catch (PacketDecodeException e)
            {
                CutErrorPacket extra = new CutErrorPacket("Error, Decoded packet data is not a corret packet", e.getMessage());
                log("Error, Decoded packet data is not a correct packet，reason：" + e.getMessage());
                ai.add(extra);
                continue;

            }
        }

        // 消化掉一个包后还剩下的数据字节流
        m_ms = new GenStringUtil();
        // The buffer is replaced, so only the text after the last complete object survives; with
        // no remainder it starts empty.
        if (json.hasRemain())
        {
            m_ms.print(json.getRemain());
        }

        return ai.toArray(new BasePacket[] {});
    }

    @Override
    public synchronized void putData(byte[] bt)
    {
        // Each call decodes its own bytes as UTF-8 before appending them to the text buffer.
        m_ms.print(new BArray(bt).toString("UTF-8"));
    }
}
