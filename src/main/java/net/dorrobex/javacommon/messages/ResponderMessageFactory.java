/*
 * Builds outgoing responder messages and returns them as Message, so callers never touch the
 * package-private classes.
 */
package net.dorrobex.javacommon.messages;

import java.util.Date;

import net.dorrobex.javacommon.model.LatLng;

public class ResponderMessageFactory {

    public Message signOn() {
        return new ResponderSignOn(MessageType.VERSION);
    }

    public Message status(final short activeButton, final LatLng position, final Date timestamp) {
        return new ResponderStatus(activeButton, position, timestamp);
    }
}
