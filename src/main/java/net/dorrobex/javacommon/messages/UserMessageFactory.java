/*
 * Builds outgoing user messages and returns them as Message, so callers never touch the
 * package-private message classes.
 */
package net.dorrobex.javacommon.messages;

public class UserMessageFactory {

    public Message signOn(final int applicationId) {
        return new UserSignOn(MessageType.VERSION, applicationId);
    }

    public Message status(final int currentTile) {
        return new UserStatusMessage(currentTile);
    }

    public Message statistics() {
        throw new UnsupportedOperationException();
    }
}
