/*
 * Turns bytes read from a channel into JSON packets. receiveData adds what the channel has to a 64
 * KiB buffer, and receiveNextPacket lets the PartialParser take bytes up to the end of one
 * top-level object, then parses that text into a JsonPacket. An unfinished object waits in
 * m_Accumulated between calls. Bytes past a finished object stay in the buffer, so
 * receiveNextPacket can be called again without a read.
 */
package com.ixvovex.armi.jsonenc;

import com.ixvovex.armi.IPacket;
import com.ixvovex.armi.IPacketReceiver;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cuts the stream into JSON objects with a PartialParser; bytes of the next packet stay buffered.
 */
class JsonPacketReceiver implements IPacketReceiver
{
    private final PartialParser m_Parser = new PartialParser();
    private final AtomicReference<byte[]> m_Accumulated = new AtomicReference<>();
    private ByteBuffer m_In = ByteBuffer.allocate(65536);

    JsonPacketReceiver()
    {
        // Flipping the empty buffer puts it in read mode with nothing left to read, the mode every
        // method expects between calls.
        m_In.flip();
    }

    /**
     * The peer's end of stream is thrown as an EOFException.
     */
    @Override
    public boolean receiveData(ReadableByteChannel channel, AtomicReference<IPacket> packet) throws IOException
    {
        // Compact moves the unread bytes to the front and switches to write mode, so the read
        // appends after them; flip then returns to read mode.
        m_In.compact();
        int nRead = channel.read(m_In);
        m_In.flip();
        if (nRead < 0)
        {
            throw new EOFException("connection closed by peer");
        }
        return receiveNextPacket(packet);
    }

    @Override
    public boolean receiveNextPacket(AtomicReference<IPacket> packet) throws IOException
    {
        if (!m_Parser.consumeData(m_In, m_Accumulated))
        {
            return false;
        }
        String text = new String(m_Accumulated.get(), StandardCharsets.UTF_8);
        // Cleared so that the next object starts from no bytes.
        m_Accumulated.set(null);
        try
        {
            packet.set(new JsonPacket(new JSONObject(text)));
        }
        catch (JSONException ex)
        {
            throw new IOException("malformed packet: " + ex.getMessage(), ex);
        }
        return true;
    }
}
