package net.dorrobex.javacommon.encoding;

/**
 * A message could not be written or read: a value out of its field's range, a short read, an
 * unknown message id or the stream's own I/O error.
 */
public class DataEncodingException extends Exception {
	public DataEncodingException(String message) {
		super(message);
	}

	public DataEncodingException(Throwable cause) {
		super(cause);
	}
}
