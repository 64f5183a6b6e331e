/*
 * Outgoing responder status report. After the RESPONDER_STATUS id byte, writeTo writes the active
 * button, the position and the timestamp, in that order. The position goes out as signed 24-bit
 * latitude and longitude seconds, and the time as signed 64-bit milliseconds from Date.getTime.
 * position and timeStamp must be non-null, because writeTo, equals and hashCode all dereference
 * them.
 */
package net.dorrobex.javacommon.messages;

import java.util.Date;

import net.dorrobex.javacommon.encoding.DataEncoder;
import net.dorrobex.javacommon.encoding.DataEncodingException;
import net.dorrobex.javacommon.model.LatLng;

final class ResponderStatus implements Message {

    private static final MessageType TYPE = MessageType.RESPONDER_STATUS;

    private final short activeButton;
    private final LatLng position;
    private final Date timeStamp;

    ResponderStatus(final short activeButton, final LatLng position, final Date timeStamp) {
        this.activeButton = activeButton;
        this.position = position;
        // The Date reference is stored as given.
        this.timeStamp = timeStamp;
    }

    @Override
    public void writeTo(final DataEncoder encoder) throws DataEncodingException {
        encoder.writeU8(TYPE.id);
        // The short is written as one unsigned byte.
        encoder.writeU8(activeButton);
        // The value is in seconds; UserMessageDecoder turns such values back into degrees by
        // dividing by 3600, so 3600 stands for 1.0.
        encoder.writeS24(position.getLatSeconds());
        encoder.writeS24(position.getLngSeconds());
        // Milliseconds since the epoch, as returned by Date.getTime.
        encoder.writeS64(timeStamp.getTime());
    }

    @Override
    public boolean equals(final Object o) {
        if (o==this) return true;
        if (!(o instanceof ResponderStatus)) return false;

        final ResponderStatus other = (ResponderStatus)o;
        return other.activeButton==activeButton && other.position.equals(position) && other.timeStamp.equals(timeStamp);
    }

    @Override
    public int hashCode() {
        // Folds the button, the position hash and the time hash with the 31 multiplier, matching
        // the three fields equals compares.
        int result = activeButton;
        result = 31*result + position.hashCode();
        result = 31*result + timeStamp.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ResponderStatus{" +
                "activeButton=" + activeButton +
                ", position=" + position +
                ", timeStamp=" + timeStamp +
                '}';
    }
}
