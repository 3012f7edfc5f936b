/*
 * Checks that a named Registry keeps its entries beyond one instance: it writes through one
 * instance, reads through a second, and clears through that second one for a third to see.
 */
package com.dalronor.sdk.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.Charset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistryTest {
  private static final Charset UTF8 = Charset.forName("UTF-8");

  /**
   * Acts as both key and value factory: strings are stored as their UTF-8 bytes and read back with
   * the same charset, so they round-trip unchanged.
   */
  private static class TextFactory implements RegistryKeyFactory, RegistryValueFactory {
    public byte[] fromKey(Object key) { return ((String) key).getBytes(UTF8); }
    public Object toKey(byte[] bytes) { return new String(bytes, UTF8); }
    public byte[] fromValue(Object value) { return fromKey(value); }
    public Object toValue(byte[] bytes) { return toKey(bytes); }
  }

  /**
   * Each call builds a new Registry on the same application and name, so whatever a later instance
   * reads came from storage, not from an earlier object.
   */
  private Registry open() {
    TextFactory factory = new TextFactory();
    return new Registry(RuntimeEnvironment.getApplication(), "registry-test", factory, factory);
  }

  @Test
  public void entriesPersistAcrossInstancesAndOverwriteByKey() {
    Registry registry = open();
    registry.put("beacon-1", "first");
    registry.put("beacon-2", "second");
    // A second put on beacon-1 replaces its value rather than adding an entry.
    registry.put("beacon-1", "replaced");
    registry.delete("beacon-2");

    Registry reopened = open();
    assertEquals("replaced", reopened.get("beacon-1"));
    assertNull(reopened.get("beacon-2"));

    reopened.clear();
    assertNull(open().get("beacon-1"));
  }
}
