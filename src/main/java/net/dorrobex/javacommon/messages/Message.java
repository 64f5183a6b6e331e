/*
 * Common contract for protocol messages: each one writes its own wire form to a DataEncoder, and
 * encoding failures surface as DataEncodingException.
 */
package net.dorrobex.javacommon.messages;

import net.dorrobex.javacommon.encoding.DataEncoder;
import net.dorrobex.javacommon.encoding.DataEncodingException;

public interface Message {
    void writeTo(DataEncoder encoder) throws DataEncodingException;
}
