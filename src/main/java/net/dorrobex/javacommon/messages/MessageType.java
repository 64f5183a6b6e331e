/*
 * Maps each protocol message kind to its numeric wire id and a flag marking whether it travels to
 * the server. Decoders resolve incoming ids through getType, while message classes write the id
 * field directly.
 */
package net.dorrobex.javacommon.messages;

enum MessageType {
    UNKNOWN(0,false),

    RESPONDER_SIGN_ON(0x01, true),
    RESPONDER_BUTTON_SET(0x02, false),
    RESPONDER_STATUS(0x03, true),

    USER_SIGN_ON(0x41, true),
    USER_TILE_SET(0x42, false),
    USER_STATUS(0x43, true),
    USER_ACTIVE_MSG(0x44, false),
    USER_STATS(0x45, true);

    /**
     * Protocol version stamped into sign-on messages by both message factories.
     */
    public static final short VERSION = 1;
    
    public final short id;
    public final boolean toServer;

    /**
     * Linear scan over all constants; any id without a match, such as 0x46, yields UNKNOWN instead
     * of throwing, and id 0 also resolves to UNKNOWN.
     */
    public static MessageType getType(final short id) {
        for (MessageType type : values()) if (type.id == id) return type;
        return UNKNOWN;
    }

    MessageType(final int id, final boolean toServer) {
        // The int argument lets constants be written as plain hex literals, and it is narrowed to
        // short here.
        this.id = (short)id;
        this.toServer = toServer;
    }
}
