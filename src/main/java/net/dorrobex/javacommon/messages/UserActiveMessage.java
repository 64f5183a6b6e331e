/*
 * Immutable decoded user active message holding a position, a teardrop shape and three counters:
 * message, event and sub-event numbers. UserMessageDecoder builds it from the USER_ACTIVE_MSG
 * body. The constructor rejects a null position or teardrop, which lets equals and hashCode
 * dereference both without checks. writeTo throws UnsupportedOperationException, so instances
 * cannot be encoded.
 */
package net.dorrobex.javacommon.messages;

import net.dorrobex.javacommon.encoding.DataEncoder;
import net.dorrobex.javacommon.encoding.DataEncodingException;
import net.dorrobex.javacommon.model.LatLng;
import net.dorrobex.javacommon.model.TearDrop;

public final class UserActiveMessage implements Message {

    private final LatLng latLng;
    private final TearDrop tearDrop;
    /**
     * Decoded from an unsigned 24-bit field, so the range is 0 to 16777215; eventNum has the same
     * range.
     */
    private final int msgNum;
    private final int eventNum;
    /**
     * Decoded from a single unsigned byte, so the range is 0 to 255.
     */
    private final int subEventNum;

    UserActiveMessage(final LatLng latLng, final TearDrop tearDrop, final int msgNum, final int eventNum, final int subEventNum) {
        // Fails early here so that a null never reaches equals, hashCode or the getters.
        if (latLng==null) throw new NullPointerException("latlng cannot be null");
        if (tearDrop==null) throw new NullPointerException("teardrop cannot be null");

        this.latLng = latLng;
        this.tearDrop = tearDrop;
        this.msgNum = msgNum;
        this.eventNum = eventNum;
        this.subEventNum = subEventNum;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public TearDrop getTearDrop() {
        return tearDrop;
    }

    public int getMsgNum() {
        return msgNum;
    }

    public int getEventNum() {
        return eventNum;
    }

    public int getSubEventNum() {
        return subEventNum;
    }

    @Override
    public void writeTo(final DataEncoder encoder) throws DataEncodingException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof UserActiveMessage)) return false;

        final UserActiveMessage that = (UserActiveMessage) o;
        // The cheap int comparisons run first, and the LatLng and TearDrop equals calls run only
        // when all counters match.
        if (msgNum != that.msgNum) return false;
        if (eventNum != that.eventNum) return false;
        if (subEventNum != that.subEventNum) return false;
        if (!latLng.equals(that.latLng)) return false;
        return tearDrop.equals(that.tearDrop);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, combined with the 31 multiplier in field order.
        int result = latLng.hashCode();
        result = 31 * result + tearDrop.hashCode();
        result = 31 * result + msgNum;
        result = 31 * result + eventNum;
        result = 31 * result + subEventNum;
        return result;
    }

    @Override
    public String toString() {
        return "UserActiveMessage{" +
                "latLng=" + latLng +
                ", tearDrop=" + tearDrop +
                ", msgNum=" + msgNum +
                ", eventNum=" + eventNum +
                ", subEventNum=" + subEventNum +
                '}';
    }
}
