/*
 * Signals that a decoder read a message id matching no known message type, putting the id into the
 * exception text.
 */
package net.dorrobex.javacommon.encoding.error;

import net.dorrobex.javacommon.encoding.DataEncodingException;

public class UnknownMessageTypeException extends DataEncodingException {
    public UnknownMessageTypeException(final short type) {
        super("Unknown message type "+type);
    }
}
