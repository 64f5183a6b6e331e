/*
 * Immutable decoded responder button-set message holding a status code and a version number.
 * ResponderMessageDecoder fills both from unsigned 24-bit fields. writeTo throws
 * UnsupportedOperationException, so instances cannot be encoded.
 */
package net.dorrobex.javacommon.messages;

import net.dorrobex.javacommon.encoding.DataEncoder;
import net.dorrobex.javacommon.encoding.DataEncodingException;

public final class ResponderButtonSetMessage implements Message {

    private final int status;
    /**
     * Filled from the set number that follows the status on the wire.
     */
    private final int version;

    ResponderButtonSetMessage(final int status, final int version) {
        this.status = status;
        this.version = version;
    }

    /**
     * Only status 0 counts as OK; any other value, such as 2, gives false.
     */
    public boolean isOK() {
        return status==0;
    }

    public int getStatus() {
        return status;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public void writeTo(final DataEncoder encoder) throws DataEncodingException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals(final Object o) {
        if (o==this) return true;
        if (!(o instanceof ResponderButtonSetMessage)) return false;

        final ResponderButtonSetMessage other = (ResponderButtonSetMessage)o;
        return other.status==status && other.version==version;
    }

    @Override
    public int hashCode() {
        // Combines both fields with the usual 31 multiplier, so equal messages hash equally.
        int result = status;
        result = 31*result + version;
        return result;
    }

    @Override
    public String toString() {
        return "ResponderButtonSetMessage{" +
                "status=" + status +
                ", version=" + version +
                '}';
    }
}
