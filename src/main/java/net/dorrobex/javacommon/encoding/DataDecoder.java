package net.dorrobex.javacommon.encoding;

/**
 * Interface to read/decode data from a binary message.
 */
public interface DataDecoder {

	/**
	 * Read a 1 octet unsigned field from the message.
	 * 
	 * @throws DataEncodingException
	 */
	public abstract short readU8() throws DataEncodingException;

	/**
	 * Read a 2 octet unsigned field from the message.
	 * 
	 * @throws DataEncodingException
	 */
	public abstract int readU16() throws DataEncodingException;

	/**
	 * Read a 3 octet unsigned field from the message.
	 * 
	 * @throws DataEncodingException
	 */
	public abstract int readU24() throws DataEncodingException;

	/**
	 * Read a 3 octet signed field from the message.
	 * 
	 * @throws DataEncodingException
	 */
	public abstract int readS24() throws DataEncodingException;

	/**
	 * Read a 8 octet signed field from the message.
	 * 
	 * @throws DataEncodingException
	 */
	public abstract long readS64() throws DataEncodingException;

}
