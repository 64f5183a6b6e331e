package net.dorrobex.javacommon.encoding;

/**
 * Interface to write/encode data onto a binary message.
 */
public interface DataEncoder {

  /**
   * Write a signed 64 (8 octet) integer to the message.
   * 
   * @throws DataEncodingException
   */
  public abstract void writeS64(long data) throws DataEncodingException;
  
	/**
	 * Write a 1 octet unsigned field to the message.
	 * 
	 * @throws DataEncodingException
	 */
	public abstract void writeU8(short data) throws DataEncodingException;

	/**
	 * Write a 2 octet unsigned field to the message.
	 * 
	 * @throws DataEncodingException
	 */
	public abstract void writeU16(int data) throws DataEncodingException;

	/**
	 * Write a 3 octet unsigned field to the message.
	 * 
	 * @throws DataEncodingException
	 */
	public abstract void writeU24(int data) throws DataEncodingException;

	/**
	 * Write a 3 octet signed field to the message.
	 * 
	 * @throws DataEncodingException
	 */
	public abstract void writeS24(int data) throws DataEncodingException;

}
