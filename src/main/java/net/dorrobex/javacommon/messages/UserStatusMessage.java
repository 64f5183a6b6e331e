/*
 * Outgoing user status carrying the current tile number, written as the USER_STATUS id byte
 * followed by a U24 tile number.
 */
package net.dorrobex.javacommon.messages;

import net.dorrobex.javacommon.encoding.DataEncoder;
import net.dorrobex.javacommon.encoding.DataEncodingException;

/**
 * equals and hashCode are not overridden, so two instances with the same tile are unequal.
 */
final class UserStatusMessage implements Message {

    private final int currentTileNumber;

    UserStatusMessage(final int currentTileNumber) {
        this.currentTileNumber = currentTileNumber;
    }
    
    @Override
    public void writeTo(final DataEncoder encoder) throws DataEncodingException {
        encoder.writeU8(MessageType.USER_STATUS.id);
        encoder.writeU24(currentTileNumber);
    }
}
