/*
 * Encodes Integer cache keys as four big-endian bytes, which is ByteBuffer's default order, and
 * decodes them back; 258 becomes 00 00 01 02.
 */
package com.dalronor.sdk.resolver;

import com.dalronor.sdk.registry.RegistryKeyFactory;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class IntegerKeyFactory implements RegistryKeyFactory {
  final Resolver resolver;

  IntegerKeyFactory(final Resolver argResolver) {
    super();
    resolver = argResolver;
  }

  public byte[] fromKey(final Integer argKey) {
    return ByteBuffer.allocate(4).putInt(argKey).array();
  }

  public byte[] fromKey(final Object argKey) {
    return fromKey((Integer) argKey);
  }

  public Integer toKey(final byte[] argByteKey) {
    ByteBuffer buffer = ByteBuffer.allocate(4);
    // A key longer than four bytes overflows this buffer and throws.
    buffer.put(argByteKey);
    ((Buffer) buffer).rewind();
    return buffer.asIntBuffer().get();
  }
}
