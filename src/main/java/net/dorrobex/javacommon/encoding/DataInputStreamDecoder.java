package net.dorrobex.javacommon.encoding;

import java.io.IOException;
import java.io.InputStream;

public class DataInputStreamDecoder implements DataDecoder {
	private final InputStream in;
	
	public DataInputStreamDecoder(InputStream in) {
		if (in==null){
			throw new NullPointerException ("null input stream");
		}
		this.in = in;
	}
	
	/**
	 * Read the requested amount of bytes from the message.
	 * 
	 * @param count the number of bytes to read.
	 * @return an array of bytes.
	 * @throws DataEncodingException if the requested amount of data can't be read.
	 */
	private byte[] readBytes (int count) throws DataEncodingException{
		byte[] buff = new byte[count];
		int read = 0;
		try {
			// a single read may return fewer bytes than requested
			while (read < count) {
				int n = in.read(buff, read, count - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			if (read != count) {
				throw new DataEncodingException ("read " + read + " bytes was expecting " + count);
			}
			return buff;
		} catch (IOException e) {
			throw new DataEncodingException (e);
		}	
	}
	/**
	 * Read a 1 octet unsigned field from the message.
	 * 
	 * @throws DataEncodingException
	 */
	@Override
	public short readU8() throws DataEncodingException {
		byte[] read = readBytes (1);
		/* Convert the octet to an unsigned integer */
		short val = read[0];
		val &= 0xFF;
		return val;
	}

	/**
	 * Read a 2 octet unsigned field from the message.
	 * 
	 * @throws DataEncodingException
	 */
	@Override
	public int readU16() throws DataEncodingException {
		byte[] read = readBytes (2);
		
		int val = read[0];
		val &= 0xFF;
		val |= ((read[1]<<8)&0xFF00);
		return val;
	}

	/**
	 * Read a 3 octet unsigned field from the message.
	 * 
	 * @throws DataEncodingException
	 */
	@Override
	public int readU24() throws DataEncodingException {
		byte[] read = readBytes (3);
		
		int val = read[0];
		val &= 0xFF;
		val |= ((read[1]<<8)&0xFF00);
		val |= ((read[2]<<16)&0xFF0000);
		return val;
	}

	/**
	 * Read a 3 octet signed field from the message.
	 * 
	 * @throws DataEncodingException
	 */
	@Override
	public int readS24() throws DataEncodingException {
		final int val = readU24();
		if ((val&0x800000)!=0) {
			//the value is negative
			return val | 0xFF000000;
		}
		return val;
	}

	@Override
	public long readS64() throws DataEncodingException {
		byte[] read = readBytes (8);
		
		long val = read[0];
		val &= 0xFF;
		val |= ((long)read[1]<<8)&0xFF00;
		val |= ((long)read[2]<<16)&0xFF0000;
		val |= ((long)read[3]<<24)&0xFF000000L;
		val |= ((long)read[4]<<32)&0xFF00000000L;
		val |= ((long)read[5]<<40)&0xFF0000000000L;
		val |= ((long)read[6]<<48)&0xFF000000000000L;
		val |= ((long)read[7]<<56)&0xFF00000000000000L;
		return val;
	}

}
