/*
 * Holds one message as a header object and a body object. An outgoing packet starts from kind,
 * request, object and method ids, and an inserter fills its body. An incoming packet wraps an
 * already parsed JSON object. commit serializes header and body into one UTF-8 buffer on first use
 * and then writes as much as the channel takes, resuming there on later calls. destroy drops that
 * buffer.
 */
package com.ixvovex.armi.jsonenc;

import com.ixvovex.armi.IObjectTable;
import com.ixvovex.armi.IPacket;
import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One JSON packet: {"h":{"k":kind,"r":request id,"o":object id,"m":method id,"c":code,"e":message},
 * "b":{...}}. It is written out as text on its first commit.
 */
class JsonPacket implements IPacket
{
    private static Logger logger = LoggerFactory.getLogger(JsonPacket.class);

    private final JSONObject m_Header;
    private final JSONObject m_Body;
    private ByteBuffer m_Out;

    JsonPacket(int kind, int requestId, int objectId, int methodId)
    {
        m_Header = new JSONObject();
        m_Header.put("k", kind);
        m_Header.put("r", requestId);
        m_Header.put("o", objectId);
        m_Header.put("m", methodId);
        m_Body = new JSONObject();
    }

    JsonPacket(JSONObject packet)
    {
        m_Header = packet.getJSONObject("h");
        // A packet without "b" gets an empty body, so an extractor on it reads only defaults.
        JSONObject body = packet.optJSONObject("b");
        m_Body = body != null ? body : new JSONObject();
    }

    @Override
    public int getKind()
    {
        return m_Header.getInt("k");
    }

    @Override
    public int getRequestId()
    {
        return m_Header.getInt("r");
    }

    @Override
    public int getObjectId()
    {
        return m_Header.getInt("o");
    }

    @Override
    public int getMethodId()
    {
        return m_Header.getInt("m");
    }

    @Override
    public void setError(int code, String message)
    {
        m_Header.put("c", code);
        // JSONObject.NULL instead of null, because org.json's put with a null value removes the
        // key; getErrorMessage reads NULL back as null.
        m_Header.put("e", message == null ? JSONObject.NULL : message);
    }

    @Override
    public int getErrorCode()
    {
        // optInt gives 0 when no "c" was set, so a packet without an error reads as code 0.
        return m_Header.optInt("c");
    }

    @Override
    public String getErrorMessage()
    {
        // isNull is true both for a missing "e" and for NULL, so either reads as null.
        return m_Header.isNull("e") ? null : m_Header.getString("e");
    }

    @Override
    public IPacketInserter getPacketInserter(IObjectTable objects)
    {
        // The inserter and extractor both work on this same body object, so values inserted here
        // can be read back from the same packet.
        return new JsonPacketInserter(m_Body, objects);
    }

    @Override
    public IPacketExtractor getPacketExtractor(IObjectTable objects)
    {
        return new JsonPacketExtractor(m_Body, objects);
    }

    @Override
    public synchronized boolean commit(WritableByteChannel channel)
    {
        // Serialized only once, so header or body changes made after the first commit are not
        // sent.
        if (m_Out == null)
        {
            JSONObject packet = new JSONObject();
            packet.put("h", m_Header);
            packet.put("b", m_Body);
            m_Out = ByteBuffer.wrap(packet.toString().getBytes(StandardCharsets.UTF_8));
        }
        try
        {
            // The write may take only part of the buffer, and the buffer's position advances by
            // what was taken. For example, with 300 bytes and 200 taken, commit returns false, and
            // the next commit writes the last 100 and returns true.
            channel.write(m_Out);
        }
        catch (IOException ex)
        {
            // the channel reports its own failure to its handler; the packet is dropped
            logger.warn("commit: {}", ex.toString());
            return true;
        }
        return !m_Out.hasRemaining();
    }

    @Override
    public synchronized void destroy()
    {
        // After destroy, a further commit would serialize the packet again and start from its
        // first byte.
        m_Out = null;
    }

    @Override
    public String toString()
    {
        return m_Header.toString();
    }
}
