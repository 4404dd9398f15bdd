package com.melbevik.socket.event.dto;

import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.ByteBuffer;

/**
 * A type that can be written to socket bytes and rebuilt from them. Implementations keep three
 * methods in agreement. fromBytes must consume fields in the same order and encoding that toBytes
 * writes them. getSize must return exactly the byte count that toBytes produces for the same
 * character set. Both ends must use the same charset in the overloads that take one, or strings
 * will not round-trip.
 */
public interface IByteStreamable {
  /**
   * Create bytes holding the current contents of this object.
   * @return the buffer of bytes
   * @throws SplkIllegalStateException
   *            unlikely. Could occur if we were unable to create the buffer needed for the socket to populate this object.
   */
  ByteBuffer toBytes() throws SplkIllegalStateException;

  /**
   * Create bytes holding the current contents of this object using the specified client character set.
   * @return the buffer of bytes
   * @param inClientCharset
   *            character set of the host the socket is connecting to.
   * @throws SplkIllegalStateException
   *            unlikely. Could occur if we were unable to create the buffer needed for the socket to populate this object.
   */
  ByteBuffer toBytes(final String inClientCharset) throws SplkIllegalStateException;

  /**
   * Update this object from the content of the provided buffer.
   * @param inBuffer
   *            the buffer that should contain content for this buffer. Just the content. The size should be preassigned.
   * @throws SplkIllegalArgumentException
   *            incoming is null.
   * @throws SplkIllegalStateException
   *            bad content in the buffer, not expectations.
   * @throws SplkInvalidPacketException
   *            the incoming packet is too small to fully populate this object.
   */
  void fromBytes(final ByteBuffer inBuffer) throws SplkIllegalArgumentException, SplkIllegalStateException, SplkInvalidPacketException;

  /**
   * Update this object from the content of the provided buffer using the specified client character set.
   * @param inBuffer
   *            the buffer that should contain content for this buffer. Just the content. The size should be preassigned.
   * @param inClientCharset
   *            character set of the host the socket is connecting to.
   * @throws SplkIllegalArgumentException
   *            incoming is null.
   * @throws SplkIllegalStateException
   *            unexpected content received.
   * @throws SplkInvalidPacketException
   *            the incoming packet is too small to fully populate this object.
   */
  void fromBytes(final ByteBuffer inBuffer, final String inClientCharset) throws SplkIllegalArgumentException, SplkIllegalStateException, SplkInvalidPacketException;

  /**
   * Return how many bytes would be needed to generate a stream for this content.
   * @return how many bytes would be needed to generate a stream for this content.
   * @throws SplkIllegalStateException
   *            impossible. Someone set this object up in an illegal state.
   */
  int getSize() throws SplkIllegalStateException;

  /**
   * Return how many bytes would be needed to generate a stream for this content using the specified client character set.
   * @return how many bytes would be needed to generate a stream for this content using the client character set.
   * @param inClientCharset
   *            character set of the host the socket is connecting to.
   * @throws SplkIllegalStateException
   *            impossible. Someone set this object up in an illegal state.
   */
  int getSize(final String inClientCharset) throws SplkIllegalStateException;
}
