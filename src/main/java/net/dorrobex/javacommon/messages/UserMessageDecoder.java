/*
 * Decodes user-side messages from a DataDecoder. readMessage reads a one-byte id, resolves it
 * through MessageType and parses either a tile-set body or an active-message body; any other id
 * throws UnknownMessageTypeException. The typed getters call readMessage and cast the result, so
 * they throw ClassCastException when the stream holds the other recognized type.
 */
package net.dorrobex.javacommon.messages;

import net.dorrobex.javacommon.encoding.DataDecoder;
import net.dorrobex.javacommon.encoding.DataEncodingException;
import net.dorrobex.javacommon.encoding.error.UnknownMessageTypeException;
import net.dorrobex.javacommon.model.LatLng;
import net.dorrobex.javacommon.model.TearDrop;

public class UserMessageDecoder {

    protected Message readMessage(final DataDecoder decoder) throws DataEncodingException {
        final short msgId = decoder.readU8();
        final MessageType type = MessageType.getType(msgId);

        Message message;
        switch (type) {
            case USER_TILE_SET:
                // The layout matches the responder button set: status, then version, both unsigned
                // 24-bit.
                final int status = decoder.readU24();
                final int tileSetVersionNumber = decoder.readU24();
                message = new UserTileMessage(status, tileSetVersionNumber);
                break;

            case USER_ACTIVE_MSG:
                // The body has no field tags, so the reads must keep this order: S24 lat, S24 lng,
                // U8 length, U16 radius, U16 degrees, U24 msgNum, U24 eventNum, U8 subEventNum.
                final int latSeconds = decoder.readS24();
                final int lngSeconds = decoder.readS24();
                final int tearDropLenHectometer = decoder.readU8();
                final int tearDropRadiusHectometer = decoder.readU16();
                final int tearDropDegFromNorth = decoder.readU16();
                final int msgNum = decoder.readU24();
                final int eventNum = decoder.readU24();
                final int subEventNum = decoder.readU8();
                // Seconds are divided by 3600 to get degrees; for example, 180000 gives 50.0 and
                // -36000 gives -10.0.
                message = new UserActiveMessage(
                        new LatLng(latSeconds/60.0/60.0,lngSeconds/60.0/60.0),
                        new TearDrop(tearDropLenHectometer, tearDropRadiusHectometer, tearDropDegFromNorth),
                        msgNum, eventNum, subEventNum);
                break;

            case UNKNOWN: default:
                throw new UnknownMessageTypeException(msgId);
        }

        return message;
    }

    public UserTileMessage getUserTileSetMessage(final DataDecoder decoder) throws DataEncodingException {
        final Message msg = readMessage(decoder);
        // Throws ClassCastException if the stream held an active message instead.
        return (UserTileMessage)msg;
    }

    public UserActiveMessage getUserActiveMessage(final DataDecoder decoder) throws DataEncodingException {
        final Message msg = readMessage(decoder);
        // Throws ClassCastException if the stream held a tile-set message instead.
        return (UserActiveMessage)msg;
    }
}
