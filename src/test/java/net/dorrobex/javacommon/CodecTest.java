/*
 * Unit tests of the byte codec. They cover field widths and little-endian order, signed 24-bit
 * decoding, range checks on writes, short reads and unknown ids. Whole user and responder messages
 * are checked against literal byte arrays. Every multi-byte value appears low byte first.
 */
package net.dorrobex.javacommon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import net.dorrobex.javacommon.encoding.DataEncodingException;
import net.dorrobex.javacommon.encoding.DataInputStreamDecoder;
import net.dorrobex.javacommon.encoding.DataOutputStreamEncoder;
import net.dorrobex.javacommon.encoding.error.UnknownMessageTypeException;
import net.dorrobex.javacommon.messages.ResponderMessageFactory;
import net.dorrobex.javacommon.messages.UserActiveMessage;
import net.dorrobex.javacommon.messages.UserMessageDecoder;
import net.dorrobex.javacommon.messages.UserMessageFactory;
import net.dorrobex.javacommon.messages.UserTileMessage;
import net.dorrobex.javacommon.model.LatLng;

import org.junit.Test;

public class CodecTest {

    /**
     * Takes ints so that literals like 0xFF need no cast; each is narrowed to its low byte.
     */
    private static DataInputStreamDecoder decoder(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            b[i] = (byte) bytes[i];
        }
        return new DataInputStreamDecoder(new ByteArrayInputStream(b));
    }

    @Test
    public void fieldsAreLittleEndianWithTheirWidths() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStreamEncoder e = new DataOutputStreamEncoder(out);
        e.writeU8((short) 0xAB);
        e.writeU16(0x1234);
        e.writeU24(0x56789A);
        e.writeS24(-2);
        e.writeS64(0x0102030405060708L);
        // Each value shows its width, low byte first: 0x1234 becomes 34 12, and -2 in 24 bits
        // becomes FE FF FF.
        assertArrayEquals(new byte[] {(byte) 0xAB, 0x34, 0x12, (byte) 0x9A, 0x78, 0x56, (byte) 0xFE, (byte) 0xFF,
                (byte) 0xFF, 8, 7, 6, 5, 4, 3, 2, 1}, out.toByteArray());

        DataInputStreamDecoder d = new DataInputStreamDecoder(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(0xAB, d.readU8());
        assertEquals(0x1234, d.readU16());
        assertEquals(0x56789A, d.readU24());
        assertEquals(-2, d.readS24());
        assertEquals(0x0102030405060708L, d.readS64());
    }

    @Test
    public void signed24BitValuesKeepTheirSign() throws Exception {
        // 0x01 0x00 0x80 is 0x800001. With bit 23 set it is sign-extended, so 0x800001 - 0x1000000
        // gives -8388607. readU24 of FF FF FF keeps 16777215.
        assertEquals(-8388607, decoder(0x01, 0x00, 0x80).readS24());
        assertEquals(8388607, decoder(0xFF, 0xFF, 0x7F).readS24());
        assertEquals(0xFFFFFF, decoder(0xFF, 0xFF, 0xFF).readU24());
    }

    @Test
    public void valuesOutOfTheirFieldAreRefused() {
        DataOutputStreamEncoder e = new DataOutputStreamEncoder(new ByteArrayOutputStream());
        // Each value is one past its field's range: U8 tops out at 255, U16 starts at 0, U24 tops
        // out at 0xFFFFFF, and S24 spans -8388608 to 8388607.
        assertThrows(DataEncodingException.class, () -> e.writeU8((short) 256));
        assertThrows(DataEncodingException.class, () -> e.writeU16(-1));
        assertThrows(DataEncodingException.class, () -> e.writeU24(0x1000000));
        assertThrows(DataEncodingException.class, () -> e.writeS24(8388608));
        assertThrows(DataEncodingException.class, () -> e.writeS24(-8388609));
    }

    @Test
    public void shortReadsAndUnknownIdsFail() {
        // Two bytes cannot fill a 24-bit field.
        assertThrows(DataEncodingException.class, () -> decoder(0x01, 0x02).readU24());
        UserMessageDecoder messages = new UserMessageDecoder();
        assertThrows(UnknownMessageTypeException.class, () -> messages.getUserTileSetMessage(decoder(0x43, 0, 0, 0)));
        // a tile message cut short after its status
        assertThrows(DataEncodingException.class, () -> messages.getUserTileSetMessage(decoder(0x42, 0, 0, 0, 7)));
    }

    @Test
    public void userMessagesDecodeFromTheWire() throws Exception {
        UserMessageDecoder messages = new UserMessageDecoder();
        UserTileMessage tile = messages.getUserTileSetMessage(decoder(0x42, 0, 0, 0, 7, 0, 0));
        assertTrue(tile.isOk());
        assertEquals(7, tile.getTileSetCollectionVersionNumber());

        // 1.5 degrees north, 0.5 degrees west: 5400 and -1800 seconds
        UserActiveMessage active = messages.getUserActiveMessage(decoder(0x44, 0x18, 0x15, 0x00, 0xF8, 0xF8, 0xFF,
                20, 30, 0, 90, 0, 5, 0, 0, 6, 0, 0, 1));
        assertEquals(new LatLng(1.5, -0.5), active.getLatLng());
        assertEquals(2000, active.getTearDrop().getLengthMeters());
        assertEquals(3000, active.getTearDrop().getRadiusMeters());
        assertEquals(90, active.getTearDrop().getDegFromNorth());
        assertEquals(5, active.getMsgNum());
        assertEquals(6, active.getEventNum());
        assertEquals(1, active.getSubEventNum());
    }

    @Test
    public void factoriesWriteTheirMessages() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStreamEncoder e = new DataOutputStreamEncoder(out);
        // 51966 is 0xCAFE, written as FE CA 00 after the 0x41 id and a 1.
        new UserMessageFactory().signOn(51966).writeTo(e);
        new UserMessageFactory().status(101).writeTo(e);
        new ResponderMessageFactory().signOn().writeTo(e);
        // Latitude -1.5 is -5400 seconds, or 0xFFEAE8, written E8 EA FF. Longitude 2 is 7200,
        // written 20 1C 00. Date(1000) ends the stream as eight bytes, E8 03 followed by six
        // zeros, for 1000 milliseconds.
        new ResponderMessageFactory().status((short) 1, new LatLng(-1.5, 2), new Date(1000)).writeTo(e);
        assertArrayEquals(new byte[] {0x41, 1, (byte) 0xFE, (byte) 0xCA, 0, 0x43, 101, 0, 0, 0x01, 1, 0,
                0x03, 1, (byte) 0xE8, (byte) 0xEA, (byte) 0xFF, 0x20, 0x1C, 0, (byte) 0xE8, 3, 0, 0, 0, 0, 0, 0},
                out.toByteArray());
    }
}
