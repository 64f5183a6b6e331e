/*
 * Decodes responder-side messages from a DataDecoder. readMessage reads a one-byte id, resolves it
 * through MessageType and parses the body. The button-set message is the only recognized type;
 * every other id throws UnknownMessageTypeException.
 */
package net.dorrobex.javacommon.messages;

import net.dorrobex.javacommon.encoding.DataDecoder;
import net.dorrobex.javacommon.encoding.DataEncodingException;
import net.dorrobex.javacommon.encoding.error.UnknownMessageTypeException;

public class ResponderMessageDecoder {

    private Message readMessage(final DataDecoder decoder) throws DataEncodingException {

        final short msgId = decoder.readU8();
        final MessageType type = MessageType.getType(msgId);

        switch (type) {
            case RESPONDER_BUTTON_SET:
                // The body is two unsigned 24-bit fields, status then set number, and they must be
                // read in that order.
                final int status = decoder.readU24();
                final int setNumber = decoder.readU24();
                return new ResponderButtonSetMessage(status, setNumber);
            case UNKNOWN: default:
                throw new UnknownMessageTypeException(msgId);
        }
    }

    public ResponderButtonSetMessage getButtonSetMessage(final DataDecoder decoder) throws DataEncodingException {
        final Message msg = readMessage(decoder);
        // The cast cannot fail, because readMessage either returns a ResponderButtonSetMessage or
        // throws.
        return (ResponderButtonSetMessage)msg;
    }
}
