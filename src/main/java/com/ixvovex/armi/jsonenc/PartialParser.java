package com.ixvovex.armi.jsonenc;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Finds the end of one top-level JSON object in a byte stream that arrives in pieces. Bytes after
 * the object stay unread in the input buffer, ready for the next object.
 */
public class PartialParser
{
    private int m_nDepth = 0;
    private boolean m_bInString = false;
    private boolean m_bEscape = false;

    /**
     * Appends bytes from in to the bytes in accumulated, up to the end of the object; true once
     * accumulated holds one whole object, after which the parser starts afresh.
     */
    public boolean consumeData(ByteBuffer in, AtomicReference<byte[]> accumulated)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] previous = accumulated.get();
        if (previous != null)
        {
            out.write(previous, 0, previous.length);
        }
        boolean bComplete = false;
        while (in.hasRemaining() && !bComplete)
        {
            byte b = in.get();
            if (m_nDepth == 0 && b != '{')
            {
                // white space, or anything else, between objects is skipped
                continue;
            }
            out.write(b);
            if (m_bInString)
            {
                if (m_bEscape)
                {
                    m_bEscape = false;
                }
                else if (b == '\\')
                {
                    m_bEscape = true;
                }
                else if (b == '"')
                {
                    m_bInString = false;
                }
            }
            else if (b == '"')
            {
                m_bInString = true;
            }
            else if (b == '{' || b == '[')
            {
                ++m_nDepth;
            }
            else if (b == '}' || b == ']')
            {
                bComplete = --m_nDepth == 0;
            }
        }
        accumulated.set(out.toByteArray());
        return bComplete;
    }
}
