/*
 * Writes unsigned and signed integers as little-endian bytes onto an OutputStream. Range checks
 * happen before any byte is written, and IOExceptions are wrapped in DataEncodingException.
 * Nothing is buffered or flushed here, so the caller owns flushing and closing the stream.
 */
package net.dorrobex.javacommon.encoding;

import java.io.IOException;
import java.io.OutputStream;

public class DataOutputStreamEncoder implements DataEncoder {

	private final OutputStream out;

	public DataOutputStreamEncoder(OutputStream out) {
		if (out == null) {
			throw new NullPointerException("out stream null");
		}
		this.out = out;
	}

	/**
	 * Check if the value is in range of min to max.
	 * 
	 * @param min minimum bound.
	 * @param max maximum bound.
	 * @param value the value to check.
	 * @throws DataEncodingException if value is not with in the bounds.
	 */
	private void checkBounds(long min, long max, long value) throws DataEncodingException {
		// Both bounds are inclusive, so 0 and 255 pass the U8 check.
		if ((value < min) || (value > max)) {
			throw new DataEncodingException(
				String.format(
					"value %xd not in range 0x%xd - 0x%xd",
					value, min, max
				)
			);
		}
	}
	@Override
	public void writeU8(short data) throws DataEncodingException {
		checkBounds(0, 255, data);
		try {
			out.write(((byte)data));
		} catch (IOException e) {
			throw new DataEncodingException(e);
		}
	}

	@Override
	public void writeU16(int data) throws DataEncodingException {
		checkBounds(0, 65535, data);
		try {
			// The low byte comes first, so 0x1234 is written as 0x34, 0x12, and readU16 rebuilds
			// it in the same order.
			out.write(new byte[] {
				(byte) data,
				(byte) (data >> 8)
			});
		} catch (IOException e) {
			throw new DataEncodingException(e);
		}
	}

	@Override
	public void writeU24(int data) throws DataEncodingException {
		checkBounds(0, 16777215, data);
		try {
			out.write(new byte[] {
				(byte) data,
				(byte) (data >> 8),
				(byte) (data >> 16),				
			});
		} catch (IOException e) {
			throw new DataEncodingException(e);
		}
	}

	@Override
	public void writeS24(int data) throws DataEncodingException {
		// A negative value such as -1 is written as FF FF FF, which readS24 sign-extends back to
		// -1.
		checkBounds(-8388608, 8388607, data);
		try {
			out.write(new byte[] {
				(byte) data,
				(byte) (data >> 8),
				(byte) (data >> 16)
			});
		} catch (IOException e) {
			throw new DataEncodingException(e);
		}
	}

  @Override
  public void writeS64(long data) throws DataEncodingException {
    // No bounds check is needed here because every long fits in eight bytes.
    try {
      out.write(new byte[] {
        (byte) data,
        (byte) (data >> 8),
        (byte) (data >> 16),
        (byte) (data >> 24),
        (byte) (data >> 32),
        (byte) (data >> 40),
        (byte) (data >> 48),
        (byte) (data >> 56)
      });
    } catch (IOException e) {
      throw new DataEncodingException(e);
    }
  }
}
