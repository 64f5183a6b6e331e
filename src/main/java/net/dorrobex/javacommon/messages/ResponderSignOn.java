/*
 * Outgoing responder sign-on carrying a protocol version. writeTo emits the RESPONDER_SIGN_ON id
 * as U8, then the version as U16.
 */
package net.dorrobex.javacommon.messages;

import net.dorrobex.javacommon.encoding.DataEncoder;
import net.dorrobex.javacommon.encoding.DataEncodingException;

final class ResponderSignOn implements Message {

    private static final MessageType TYPE = MessageType.RESPONDER_SIGN_ON;

    private final int version;

    ResponderSignOn(final int version) {
        this.version = version;
    }

    @Override
    public void writeTo(DataEncoder encoder) throws DataEncodingException {
        encoder.writeU8(TYPE.id);
        // The version goes out as 16 bits here, whereas UserSignOn writes its version as a single
        // unsigned byte.
        encoder.writeU16(version);
    }

    @Override
    public boolean equals(final Object o) {
        if (o==this) return true;
        if (!(o instanceof ResponderSignOn)) return false;

        final ResponderSignOn other = (ResponderSignOn)o;
        return version==other.version;
    }

    @Override
    public int hashCode() {
        // The version alone is the hash, which stays consistent with equals because equals
        // compares only version.
        return version;
    }

    @Override
    public String toString() {
        return "ResponderSignOn{" +
                "version=" + version +
                '}';
    }
}
