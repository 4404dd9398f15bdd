/*
 * Request that adds a client version string after the fields handled by MelbevikRequest.
 * Serialising and parsing follow the same order: toBytesList appends the version buffer after the
 * superclass's buffers, and fromBytes lets the superclass read its part of the buffer before
 * reading the version. getSize adds the encoded size of the version to the superclass's size, all
 * under the same client character set.
 */
package com.melbevik.socket.event.dto;

import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.socket.BufferUtils;
import com.melbevik.util.SplkLoggerSSFJ;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.ByteBuffer;
import java.util.List;

public class MelbevikVerifyVersionRequest extends MelbevikRequest {
  private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(MelbevikVerifyVersionRequest.class);

  private String clientVersion = "";

  public MelbevikVerifyVersionRequest() {
  }

  public MelbevikVerifyVersionRequest(final String inClientName, final String inClientVersion) throws SplkIllegalArgumentException {
    super(inClientName);
    try {
      log.callBegin("Client version <%s>.", inClientVersion);
      // A null version is stored as an empty string, so toBytesList and getSize never see null
      // here.
      this.clientVersion = (null == inClientVersion) ? "" : inClientVersion;
    } finally {
      log.callEnd();
    }

  }

  public String getClientVersion() {
    return clientVersion;
  }

  public String toString() {
    StringBuilder buffer = new StringBuilder("MelbevikVerifyVersionRequest{");
    buffer.append(super.toString());
    buffer.append(",clientVersion='").append(clientVersion).append("'}");
    return buffer.toString();
  }

  public List<ByteBuffer> toBytesList(final String inClientCharSet) throws SplkIllegalStateException {
    try {
      log.callBegin("Begin. Name <%s>.", inClientCharSet);

      // The version is appended after the superclass's buffers, matching the order in which
      // fromBytes reads it back.
      final List<ByteBuffer> list = super.toBytesList(inClientCharSet);
      list.add(BufferUtils.getInstance(inClientCharSet).createByteBufferNoEx(this.clientVersion));
      return list;
    } finally {
      log.callEnd();
    }
  }

  public void fromBytes(final ByteBuffer inBuffer, final String inCharSet) throws SplkIllegalArgumentException, SplkIllegalStateException, SplkInvalidPacketException {
    try {
      log.callBegin("Begin. Name <%s>.", inCharSet);

      // This must run first so the buffer position has moved past the superclass's fields before
      // the version string is read.
      super.fromBytes(inBuffer, inCharSet);
      clientVersion = BufferUtils.getInstance(inCharSet).getString(inBuffer);
      log.trace("Client version <%s>.", clientVersion);
    } finally {
      log.callEnd();
    }
  }

  public int getSize(final String inClientCharset) throws SplkIllegalStateException {
    try {
      // If BufferUtils throws SplkIllegalArgumentException, the catch logs it and returns 0 rather
      // than a partial size.
      return super.getSize(inClientCharset) + BufferUtils.getInstance(inClientCharset).getTotalSize(clientVersion);
    } catch (SplkIllegalArgumentException e) {
      log.debug("Caught <%s> which should not happen.", e);
      return 0;
    }
  }
}
