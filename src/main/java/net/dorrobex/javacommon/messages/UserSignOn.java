/*
 * Outgoing user sign-on. writeTo emits the USER_SIGN_ON id, the protocol version as an unsigned
 * byte and the application id as an unsigned 24-bit value.
 */
package net.dorrobex.javacommon.messages;

import net.dorrobex.javacommon.encoding.DataEncoder;
import net.dorrobex.javacommon.encoding.DataEncodingException;

final class UserSignOn implements Message {

    /**
     * This version is written as a single byte, unlike the U16 version in ResponderSignOn.
     */
    private final short protocolVersion;
    private final int appId;

    UserSignOn(final short protocolVersion, final int appId) {
        this.protocolVersion = protocolVersion;
        this.appId = appId;
    }

    @Override
    public void writeTo(final DataEncoder encoder) throws DataEncodingException {
        encoder.writeU8(MessageType.USER_SIGN_ON.id);
        encoder.writeU8(protocolVersion);
        // The application id shares the U24 width used for counters elsewhere, so its range is 0
        // to 16777215.
        encoder.writeU24(appId);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof UserSignOn)) return false;

        final UserSignOn that = (UserSignOn) o;
        if (that.protocolVersion != protocolVersion) return false;
        return that.appId == appId;
    }

    @Override
    public int hashCode() {
        // Combines both fields with the 31 multiplier, consistent with equals.
        int result = protocolVersion;
        result = 31 * result + appId;
        return result;
    }

    @Override
    public String toString() {
        return "UserSignOn{" +
                "protocolVersion=" + protocolVersion +
                ", appId=" + appId +
                '}';
    }
}
