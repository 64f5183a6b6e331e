/*
 * Immutable decoded USER_TILE_SET message holding a status code and a tile-set collection version.
 * UserMessageDecoder reads both as unsigned 24-bit values. writeTo throws
 * UnsupportedOperationException, so instances cannot be encoded.
 */
package net.dorrobex.javacommon.messages;

import net.dorrobex.javacommon.encoding.DataEncoder;
import net.dorrobex.javacommon.encoding.DataEncodingException;

public final class UserTileMessage implements Message {

    private final int status;
    private final int tileSetCollectionVersionNumber;

    UserTileMessage(final int status, final int tileSetCollectionVersionNumber) {
        this.status = status;
        this.tileSetCollectionVersionNumber = tileSetCollectionVersionNumber;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only status 0 counts as ok; any other value, such as 3, gives false.
     */
    public boolean isOk() {
        return status == 0;
    }

    public int getTileSetCollectionVersionNumber() {
        return tileSetCollectionVersionNumber;
    }

    @Override
    public void writeTo(final DataEncoder encoder) throws DataEncodingException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof UserTileMessage)) return false;

        final UserTileMessage that = (UserTileMessage) o;
        // Two messages are equal only when both the status and the version match.
        if (status != that.status) return false;
        return tileSetCollectionVersionNumber == that.tileSetCollectionVersionNumber;
    }

    @Override
    public int hashCode() {
        // Combines status and version with the 31 multiplier, so equal messages hash equally.
        int result = status;
        result = 31 * result + tileSetCollectionVersionNumber;
        return result;
    }

    @Override
    public String toString() {
        return "UserTileMessage{" +
                "status=" + status +
                ", tileSetCollectionVersionNumber=" + tileSetCollectionVersionNumber +
                '}';
    }
}
