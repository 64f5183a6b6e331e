/*
 * Turns a Message into a result of type R, either directly or as a bolts Task.
 */
package net.dorrobex.appslib.message_processing;

import bolts.Task;

import net.dorrobex.javacommon.messages.Message;

public interface MessageProcessor<M extends Message, R> {

    Task<R> processMessageAsync(M message);

    R processMessage(M message);

}
