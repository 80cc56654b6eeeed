/*
 * Round-trips packets of the json protocol: values written by index through an IPacketInserter are
 * read back through an IPacketExtractor after committing to bytes and receiving them again.
 * enterScope binds the indexes to NAMES for both sides, which must match. Reads of indexes that
 * were never written return default values. The receiver tests cut a byte stream holding two
 * packets across two channels and check where whole packets come out.
 */
package com.ixvovex.armi.jsonenc;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvovex.armi.IPacket;
import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.rapi4jvm.generated.RAPI.Status;
import com.ixvovex.rapi4jvm.generated.RAPI.StatusMessage;
import com.ixvovex.rapi4jvm.generated.RAPI.Valuerecord;

import java.io.ByteArrayOutputStream;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/**
 * The rules of the json packets: names as keys, nested records, defaults for what was not
 * written, and cutting a stream into packets.
 */
class JsonPacketTest
{
    /**
     * Field names by index: 0 status, 1 value, 2 ratio, 3 labels; index 1 is never written by the
     * first test.
     */
    static final String[] NAMES = { "status", "value", "ratio", "labels" };
    final JsonPacketProtocol protocol = new JsonPacketProtocol();

    /**
     * Commits each packet in turn into one byte stream, as a connection would carry them.
     */
    static byte[] bytes(IPacket... packets)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (IPacket p : packets)
        {
            assertTrue(p.commit(Channels.newChannel(out)));
        }
        return out.toByteArray();
    }

    @Test
    void valuesAndRecordsTravelAndUnwrittenOnesReadAsDefaults() throws Exception
    {
        // The arguments are kind, request id, object id and method id, checked back in that order
        // below.
        IPacket packet = protocol.createPacket(IPacket.KIND_CALL, 5, 7, 2);
        IPacketInserter pi = packet.getPacketInserter(null);
        Status status = new Status();
        status.flags = 3;
        StatusMessage message = new StatusMessage();
        message.message = "careful";
        status.messages.add(message);
        pi.enterScope(NAMES);
        pi.insertRecord(0, status);
        // Negative infinity has no JSON number form, yet it must come back unchanged.
        pi.insertDouble(2, Double.NEGATIVE_INFINITY);
        pi.insertStringSequence(3, new String[] { "a", null });
        pi.leaveScope();

        AtomicReference<IPacket> received = new AtomicReference<>();
        assertTrue(protocol.createPacketReceiver(null).receiveData(Channels.newChannel(new java.io.ByteArrayInputStream(bytes(packet))), received));
        IPacket in = received.get();
        assertEquals(Arrays.asList(IPacket.KIND_CALL, 5, 7, 2), Arrays.asList(in.getKind(), in.getRequestId(), in.getObjectId(), in.getMethodId()));
        IPacketExtractor pe = in.getPacketExtractor(null);
        pe.enterScope(NAMES);
        Status back = pe.extractRecord(0, null, Status.class);
        Valuerecord value = pe.extractRecord(1, null, Valuerecord.class);
        AtomicReference<Double> ratio = new AtomicReference<>();
        // extractDouble both returns the value and stores it in the reference it is given.
        assertEquals(Double.NEGATIVE_INFINITY, pe.extractDouble(2, ratio));
        assertEquals(Double.NEGATIVE_INFINITY, ratio.get());
        assertArrayEquals(new String[] { "a", null }, pe.extractStringSequence(3, null));
        pe.leaveScope();
        assertEquals(3, back.flags);
        assertEquals("careful", back.messages.get(0).message);
        assertEquals(0, value.type);
        // The unwritten value record reads as a default one: type 0 and an empty string.
        assertEquals("", value.sval);

        // A packet with nothing inserted gives zero, empty arrays and an empty list for every
        // read.
        IPacketExtractor empty = protocol.createPacket(IPacket.KIND_REPLY, 1, 0, 0).getPacketExtractor(null);
        empty.enterScope(NAMES);
        assertEquals(0, empty.extractInt(1, null));
        assertEquals(0, empty.extractIntSequence(3, null).length);
        assertTrue(empty.extractRecordSequence(0, null, Status.class).isEmpty());
        empty.leaveScope();
    }

    @Test
    void streamIsCutIntoPackets() throws Exception
    {
        IPacket first = protocol.createPacket(IPacket.KIND_NOTIFY, 0, 1, 1);
        IPacket second = protocol.createPacket(IPacket.KIND_REPLY, 9, 1, 1);
        second.setError(4, "braces } and quotes \" inside");
        byte[] both = bytes(first, second);
        // Cutting 10 bytes before the end leaves the first packet whole and the second one
        // incomplete.
        int cut = both.length - 10;
        ReadableByteChannel head = Channels.newChannel(new java.io.ByteArrayInputStream(both, 0, cut));
        ReadableByteChannel tail = Channels.newChannel(new java.io.ByteArrayInputStream(both, cut, 10));
        var receiver = protocol.createPacketReceiver(null);
        AtomicReference<IPacket> packet = new AtomicReference<>();
        assertTrue(receiver.receiveData(head, packet));
        assertEquals(IPacket.KIND_NOTIFY, packet.get().getKind());
        packet.set(null);
        // The rest of the head is only part of a packet, so nothing more comes out until the tail
        // arrives.
        assertFalse(receiver.receiveNextPacket(packet));
        assertTrue(receiver.receiveData(tail, packet));
        // Braces and quotes inside a string must not be taken as the end of the packet.
        assertEquals("braces } and quotes \" inside", packet.get().getErrorMessage());
        // The tail is used up, so a further read ends in EOFException.
        assertThrows(java.io.EOFException.class, () -> receiver.receiveData(tail, new AtomicReference<>()));
    }
}
