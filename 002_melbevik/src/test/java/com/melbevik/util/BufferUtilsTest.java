package com.melbevik.util;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test functionality of buffer utilities.
 *
 *
 */
public class BufferUtilsTest extends TestCase {
  static {
    // Runs once when the class loads, so the environment is set up before TestRunner or suite()
    // builds any test instance.
    SetupTestEnvironment.setup();
  }

  /**
   * Builds the suite from every public testXxx method of this class, found by reflection.
   */
  public static Test suite() {
    return new TestSuite(BufferUtilsTest.class);
  }

  public static void main(String args[]) {
    TestRunner.run(BufferUtilsTest.class);
    suite();
  }

  public BufferUtilsTest(String name) {
    super(name);
  }

  /*
   *
   * BufferUtils.createStringByteBuffer method test. Test cases:
   *
   * 1. create buffer on null argument. 2. create buffer with empty string as
   * argument 3. create buffer with non-empty string 4. create buffer with
   * Chinese characters.
   */
  public void testCreateStringByteBuffer() throws Exception {

    // 1
    // manually create the string field includes a size field of 0
    ByteBuffer value = BufferUtils.createStringByteBuffer(null);
    // A null string and an empty string are both encoded as just a 4-byte size field holding 0.
    // This int buffer is therefore the expected value for cases 1 and 2.
    ByteBuffer expected = BufferUtils.createIntByteBuffer(0);

    assertEquals("createStringByteBuffer - Null argument.", expected, value);

    // 2
    // manually create the string field includes a size field of 0
    value = BufferUtils.createStringByteBuffer("");
    assertEquals("createStringByteBuffer - Empty argument.", expected, value);

    // 3
    value = BufferUtils.createStringByteBuffer("abc123");
    // getString reads the size prefix and then that many bytes, so a matching round trip shows
    // that the prefix and the payload agree.
    String stringValue = BufferUtils.getString(value);
    assertEquals("createStringByteBuffer - non empty argument.", "abc123",
        stringValue);

    // 4
    value = BufferUtils.createStringByteBuffer("??????????");
    // Non-ASCII text must come back unchanged through the encode and decode pair.
    stringValue = BufferUtils.getString(value);
    assertEquals("createStringByteBuffer - Chinese argument.", "??????????",
        stringValue);
  }

  /*
   *
   * BufferUtils.getString method test. Test cases:
   *
   * 1. Buffer is null. 2. Buffer size is < 4.(Shouldn't contain at least one
   * string field). 3. Buffer's string size field says size is negative. 4.
   * Buffer's string size field is > buffer size.
   */
  public void testGetString() throws Exception {

    boolean throwException = false;
    String expected = null;

    // 1
    try {
      expected = BufferUtils.getString(null);
    } catch (SplkInvalidPacketException splkException) {
      throwException = true;
    }
    assertEquals("getString - Null argument.", true, throwException);

    // 2
    throwException = false;
    // Two bytes cannot hold the 4-byte size field, so getString must reject this buffer.
    ByteBuffer value = ByteBuffer.allocate(2);
    value.put((byte) 1);
    value.put((byte) 2);
    // flip sets the limit to 2 and the position to 0, leaving both bytes readable. Without it,
    // nothing would remain to read.
    value.flip();

    try {
      expected = BufferUtils.getString(value);
    } catch (SplkInvalidPacketException splkException) {
      throwException = true;
    }
    assertEquals("getString - < 4 byte argument.", true, throwException);

    // 3
    throwException = false;
    // A size field of -2 is not treated as an error. The expected result is an empty string, not
    // an exception.
    value = BufferUtils.createIntByteBuffer(-2);

    try {
      expected = BufferUtils.getString(value);
    } catch (SplkInvalidPacketException splkException) {
      throwException = true;
    }
    assertEquals("getString - negative integer field argument.", false,
        throwException);
    assertEquals("getString - negative integer field argument. Value length.",
        0, expected.length());

    // 4
    throwException = false;
    // The buffer holds only its 4-byte size field, so a declared length of 100 runs past its end.
    value = BufferUtils.createIntByteBuffer(100);

    try {
      expected = BufferUtils.getString(value);
    } catch (SplkInvalidPacketException splkException) {
      throwException = true;
    }
    assertEquals("getString - size exceed buffer size.", true, throwException);

    // 5
    throwException = false;
    // A declared length of 100000 must be refused.
    value = BufferUtils.createIntByteBuffer(100000);

    try {
      expected = BufferUtils.getString(value);
    } catch (SplkInvalidPacketException splkException) {
      throwException = true;
    }
    assertEquals("getString - size exceed max string size.", true,
        throwException);

  }

  /*
   *
   * BufferUtils.createIntByteBuffer method test. Test cases:
   *
   * 1. create buffer with 0. 2. create buffer with maximum integer value. 3.
   * create buffer with minimum integer value.
   */
  public void testCreateIntByteBuffer() throws Exception {

    ByteBuffer value;
    int newValue;

    // 1
    value = BufferUtils.createIntByteBuffer(0);
    // The created buffer comes back ready to read from position 0, so getInt sees the value with
    // no flip or rewind.
    newValue = value.getInt();
    assertEquals("createIntByteBuffer - 0 argument.", 0, newValue);

    // 2
    value = BufferUtils.createIntByteBuffer(Integer.MAX_VALUE);
    // MAX_VALUE and MIN_VALUE round-trip only if all 32 bits, including the sign bit, are written.
    newValue = value.getInt();
    assertEquals("createIntByteBuffer - MAX_VALUE argument.",
        Integer.MAX_VALUE, newValue);

    // 3
    value = BufferUtils.createIntByteBuffer(Integer.MIN_VALUE);
    newValue = value.getInt();
    assertEquals("createIntByteBuffer - MIN_VALUE argument.",
        Integer.MIN_VALUE, newValue);
  }

  /*
   *
   * BufferUtils.createLongByteBuffer method test. Test cases:
   *
   * 1. create buffer with 0. 2. create buffer with maximum long value. 3.
   * create buffer with minimum long value.
   */
  public void testCreateLongByteBuffer() throws Exception {

    ByteBuffer value;
    long newValue;

    // 1
    value = BufferUtils.createLongByteBuffer(0L);
    // The same check for longs: 0 and both extremes must survive all 64 bits.
    newValue = value.getLong();
    assertEquals("createLongByteBuffer - 0 argument.", 0L, newValue);

    // 2
    value = BufferUtils.createLongByteBuffer(Long.MAX_VALUE);
    newValue = value.getLong();
    assertEquals("createLongByteBuffer - MAX_VALUE argument.", Long.MAX_VALUE,
        newValue);

    // 3
    value = BufferUtils.createLongByteBuffer(Long.MIN_VALUE);
    newValue = value.getLong();
    assertEquals("createLongByteBuffer - MIN_VALUE argument.", Long.MIN_VALUE,
        newValue);
  }

  /*
   *
   * BufferUtils.createByteBuffer method test. Test cases:
   *
   * 1. create buffer with no arguments 2. create buffer with null argument
   * 3. create buffer with empty string argument 4. create buffer with "abc"
   * string argument 5. create buffer with integer argument 6. create buffer
   * with long argument 7. create buffer with boolean argument 8. create buffer
   * with string, integer and long arguments 9. create buffer with double
   * argument (negative)
   */
  public void testCreateByteBuffer() throws Exception {

    boolean throwException = false;
    ByteBuffer value = null;
    String str = null;
    int size = 0;
    long longVal;
    byte[] bytes;
    byte byteValue;

    // 1
    try {
      // With no arguments the call succeeds and yields an empty buffer (limit 0) rather than
      // throwing.
      value = BufferUtils.createByteBuffer();
    } catch (SplkIllegalArgumentException splkException) {
      throwException = true;
    }
    assertEquals("createByteBuffer - no argument.", false, throwException);
    assertEquals("createByteBuffer - no argument - limit", 0, value.limit());

    // 2
    throwException = false;
    try {
      // A null String is rejected here, whereas createStringByteBuffer(null) writes a zero size
      // field instead.
      value = BufferUtils.createByteBuffer(str);
    } catch (SplkIllegalArgumentException splkException) {
      throwException = true;
    }
    assertEquals("createByteBuffer - null argument.", true, throwException);

    // 3
    throwException = false;
    str = "";
    try {
      value = BufferUtils.createByteBuffer(str);
    } catch (SplkIllegalArgumentException splkException) {
      throwException = true;
    }
    assertEquals("createByteBuffer - empty string argument.", false,
        throwException);
    // An empty string still produces its 4-byte size field, holding 0.
    size = value.getInt();
    assertEquals("createByteBuffer - empty string argument - size", 0, size);

    // 4
    throwException = false;
    str = "abc";
    try {
      value = BufferUtils.createByteBuffer(str);
    } catch (SplkIllegalArgumentException splkException) {
      throwException = true;
    }
    assertEquals("createByteBuffer - abc string argument.", false,
        throwException);
    // A string is written as a 4-byte length followed by its bytes. For "abc" that is the length
    // 3, then 97, 98, 99.
    size = value.getInt();
    assertEquals("createByteBuffer - abc string argument - size", 3, size);

    bytes = new byte[size];
    value.get(bytes);
    assertEquals("createByteBuffer - abc string argument - val", "abc",
        new String(bytes));

    // 5
    throwException = false;
    try {
      value = BufferUtils.createByteBuffer(new Integer(5));
    } catch (SplkIllegalArgumentException splkException) {
      throwException = true;
    }
    assertEquals("createByteBuffer - Integer argument.", false, throwException);
    // An Integer is written as a bare 4-byte int, with no size prefix.
    size = value.getInt();
    assertEquals("createByteBuffer - Integer argument - value", 5, size);

    // 6
    throwException = false;
    try {
      value = BufferUtils.createByteBuffer(new Long(8));
    } catch (SplkIllegalArgumentException splkException) {
      throwException = true;
    }
    assertEquals("createByteBuffer - Long argument.", false, throwException);
    // A Long is written as a bare 8-byte value.
    longVal = value.getLong();
    assertEquals("createByteBuffer - Long argument - value", 8, longVal);

    // 7
    throwException = false;
    try {
      value = BufferUtils.createByteBuffer(true);
    } catch (SplkIllegalArgumentException splkException) {
      throwException = true;
    }
    assertEquals("createByteBuffer - Boolean argument.", false, throwException);
    // true is written as the single byte 1, matching booleanToByte.
    byteValue = value.get();
    byte result = 1;
    assertEquals("createByteBuffer - Boolean argument - value", result,
        byteValue);

    // 8
    throwException = false;
    try {
      // Arguments are written back to back in call order: 4+3 bytes for "xyz", 4 for the Integer
      // and 8 for the Long, 19 bytes in all. They are read back below in that same order.
      value = BufferUtils.createByteBuffer("xyz", new Integer(2),
          new Long(9));
    } catch (SplkIllegalArgumentException splkException) {
      throwException = true;
    }
    assertEquals("createByteBuffer - string, int, long argument.", false,
        throwException);
    size = value.getInt();
    assertEquals("createByteBuffer - string, int, long argument - size", 3,
        size);
    bytes = new byte[size];
    value.get(bytes);
    assertEquals("createByteBuffer - string, int, long argument - val", "xyz",
        new String(bytes));
    size = value.getInt();
    assertEquals("createByteBuffer - string, int, long argument - value", 2,
        size);
    longVal = value.getLong();
    assertEquals("createByteBuffer - string, int, long argument - value", 9,
        longVal);

    // 9
    throwException = false;
    try {
      // Double is not a supported type, so the call must throw.
      value = BufferUtils.createByteBuffer(new Double(5));
    } catch (SplkIllegalArgumentException splkException) {
      throwException = true;
    }
    assertEquals("createByteBuffer - double argument.", true, throwException);    
    
  }

  /*
   *
   * BufferUtils.createByteArrayBuffer method test. Test cases:
   *
   * 1. null byte array 2. 0-length byte array 3. "abc" byte array
   *
   */
  public void testCreateByteArrayBuffer() throws Exception {

    ByteBuffer value = null;
    byte[] array = null;

    // 1
    value = BufferUtils.createByteArrayBuffer(array);
    // size field should be 0
    assertEquals("createByteArrayBuffer - null argument. Size.", 0, value
        .getInt());    
    // reset buffer
    value.rewind();
    // get byte array from buffer
    byte[] out = BufferUtils.getByteArray(value);
    // byte array should be empty
    assertEquals(
        "createByteArrayBuffer - null argument. Byte array size.", 0, out.length);
    
    // 2
    array = new byte[0];
    // An empty array is encoded the same way as a null one: a size field of 0 and no bytes.
    value = BufferUtils.createByteArrayBuffer(array);
    // size field should be 0
    assertEquals("createByteArrayBuffer - 0 byte array argument. Size.", 0, value
        .getInt());    
    // reset buffer
    value.rewind();
    // get byte array from buffer
    out = BufferUtils.getByteArray(value);
    // byte array should be empty
    assertEquals(
        "createByteArrayBuffer - 0 byte array argument. Byte array size.", 0, 
        out.length);

    // 3
    array = new byte[3];
    array[0] = 97;
    array[1] = 98;
    array[2] = 99;
    
    // Byte arrays use the same layout as strings: a 4-byte length, here 3, then the bytes.
    value = BufferUtils.createByteArrayBuffer(array);
    // size field should be 3
    assertEquals("createByteArrayBuffer - abc byte array argument. Size.", 3, value
        .getInt());
    // size bytes should be "abc"
    out = new byte[3];
    // Reading continues after the size field that getInt just consumed, so these are the payload
    // bytes.
    value.get(out);            
    assertEquals("createByteArrayBuffer - abc byte array argument. Value.", 
        true, (out[0] == 97 && out[1] == 98 && out[2] == 99));
    // reset buffer
    value.rewind();
    // get byte array from buffer
    out = BufferUtils.getByteArray(value);
    // byte array should be 3
    assertEquals(
        "createByteArrayBuffer - abc byte array argument. Byte array size.", 3,
        out.length);
    // After the rewind, getByteArray reads the size field itself and returns only the payload.
    assertEquals("createByteArrayBuffer - abc byte array argument. Byte array value.",
        true, (out[0] == 97 && out[1] == 98 && out[2] == 99));    

  }

  /*
   *
   * BufferUtils.getByteArray method test. Test cases:
   *
   * 1. Buffer is null. 2. Buffer size is < 4.(Shouldn't contain at least one
   * byte array field). 3. Buffer's size field says size is negative. 4. Buffer's
   * size field is > buffer size.
   */
  public void testGetByteArray() throws Exception {

    boolean throwException = false;
    byte[] expected = null;

    // 1
    try {
      expected = BufferUtils.getByteArray(null);
    } catch (SplkInvalidPacketException splkException) {
      throwException = true;
    }
    assertEquals("getByteArray - Null argument.", true, throwException);

    // 2
    throwException = false;
    // Two bytes cannot hold the 4-byte size field, so getByteArray must reject this buffer.
    ByteBuffer value = ByteBuffer.allocate(2);
    value.put((byte) 1);
    value.put((byte) 2);
    value.flip();

    try {
      expected = BufferUtils.getByteArray(value);
    } catch (SplkInvalidPacketException splkException) {
      throwException = true;
    }
    assertEquals("getByteArray - < 4 byte argument.", true, throwException);

    // 3
    throwException = false;
    // As with getString, a negative size field yields an empty array, not an exception.
    value = BufferUtils.createIntByteBuffer(-2);

    try {
      expected = BufferUtils.getByteArray(value);
    } catch (SplkInvalidPacketException splkException) {
      throwException = true;
    }
    assertEquals("getByteArray - negative integer field argument.", false,
        throwException);
    assertEquals("getByteArray - negative integer field argument. Value length.",
        0, expected.length);

    // 4
    throwException = false;
    // Only the 4-byte size field is present, so a declared length of 100 runs past the end.
    value = BufferUtils.createIntByteBuffer(100);

    try {
      expected = BufferUtils.getByteArray(value);
    } catch (SplkInvalidPacketException splkException) {
      throwException = true;
    }
    assertEquals("getByteArray - size exceed buffer size.", true, throwException);

    // 5
    throwException = false;
    // A declared length of 100000 must be refused.
    value = BufferUtils.createIntByteBuffer(100000);

    try {
      expected = BufferUtils.getByteArray(value);
    } catch (SplkInvalidPacketException splkException) {
      throwException = true;
    }
    assertEquals("getByteArray - size exceed max byte array size.", true,
        throwException);    
    
  }  
  
  /*
   *
   * BufferUtils.booleanToByte and BufferUtils.byteToBoolean methods test.
   * Test cases:
   *
   * 1. Boolean.TRUE
   * 2. Boolean.FALSE
   * 3. 1
   * 4. 0
   * 5. q
   */
  public void testBooleanToByteAndByteToBoolean() throws Exception {

    byte value;
    Boolean bool;

    // 1
    value = BufferUtils.booleanToByte(Boolean.TRUE);
    // booleanToByte maps TRUE to 1 and FALSE to 0.
    assertEquals("booleanToByte - Boolean.TRUE argument.", true,
        1 == value);

    // 2
    value = BufferUtils.booleanToByte(Boolean.FALSE);
    assertEquals("booleanToByte - Boolean.FALSE argument.", true,
        0 == value);

    // 3
    value = 1;
    bool = BufferUtils.byteToBoolean(value);
    assertEquals("byteToBoolean - 1 argument.", Boolean.TRUE, bool);

    // 4
    value = 0;
    bool = BufferUtils.byteToBoolean(value);
    assertEquals("byteToBoolean - 0 argument.", Boolean.FALSE, bool);
        
    // 5
    value = 'q';
    // 'q' is neither 0 nor 1 and still reads as FALSE, so 0 is not the only byte taken as false.
    bool = BufferUtils.byteToBoolean(value);
    assertEquals("byteToBoolean - q argument.", Boolean.FALSE, bool);    
      
  } 
  
  /*
   *
   * BufferUtils.getSize method test. Test cases:
   *
   * 1. getSize on null argument. 2. getSize with empty string as argument. 3.
   * getSize with non-empty string argument 4. getSize with integer argument 5.
   * getSize with long argument 6. getSize with double argument (negative)
   */
  public void testGetSize() throws Exception {

    boolean throwException = false;
    int value = 0;
    String str = null;

    // 1
    try {
      // getSize rejects null, although createStringByteBuffer accepts it.
      value = BufferUtils.getSize(str);
    } catch (SplkIllegalArgumentException splkException) {
      throwException = true;
    }
    assertEquals("getSize - null argument.", true, throwException);

    // 2
    throwException = false;
    str = "";
    try {
      value = BufferUtils.getSize(str);
    } catch (SplkIllegalArgumentException splkException) {
      throwException = true;
    }
    assertEquals("getSize - empty string argument.", false, throwException);
    // An empty string still counts its 4-byte size field.
    assertEquals("getSize - empty string argument - value", 4, value);

    // 3
    throwException = false;
    str = "abc";
    try {
      value = BufferUtils.getSize(str);
    } catch (SplkIllegalArgumentException splkException) {
      throwException = true;
    }
    assertEquals("getSize - abc string argument.", false, throwException);
    // The 4-byte size field plus the 3 bytes of "abc" gives 7.
    assertEquals("getSize - abc string argument - value", 7, value);

    // 4
    throwException = false;
    try {
      // An Integer counts 4 bytes and a Long 8, with no size prefix.
      value = BufferUtils.getSize(new Integer(5));
    } catch (SplkIllegalArgumentException splkException) {
      throwException = true;
    }
    assertEquals("getSize - Integer argument.", false, throwException);
    assertEquals("getSize - Integer argument - value", 4, value);

    // 5
    throwException = false;
    try {
      value = BufferUtils.getSize(new Long(8));
    } catch (SplkIllegalArgumentException splkException) {
      throwException = true;
    }
    assertEquals("getSize - Long argument.", false, throwException);
    assertEquals("getSize - Long argument - value", 8, value);

    // 6
    throwException = false;
    try {
      // Double is unsupported here as well, so getSize must throw.
      value = BufferUtils.getSize(new Double(5));
    } catch (SplkIllegalArgumentException splkException) {
      throwException = true;
    }
    assertEquals("getSize - double argument.", true, throwException);
  }

  /* 
   * 
   * BufferUtils.getTotalBufferSize method test.
   *  Test cases:
   *  
   *  1. List is null.
   *  2. List is empty.
   *  3. List contains a null buffer.
   *  4. List contains an int buffer.
   *  5. List contains 2 int buffers.
   *  6. List contains an string buffer.
   *  7. List contains a string & int buffer.
   * 
   **/
  public void testGetTotalBufferSize() throws Exception {    
    
    // A null list counts as 0 bytes rather than throwing.
    int size = BufferUtils.getTotalBufferSize(null);
    assertEquals("getTotalBufferSize - null argument.", 0, size);
    
    List<ByteBuffer> list = new ArrayList<ByteBuffer>();
    size = BufferUtils.getTotalBufferSize(list);
    assertEquals("getTotalBufferSize - empty list argument.", 0, size);
    
    list.add(null);
    size = BufferUtils.getTotalBufferSize(list);
    // A null entry adds nothing to the total.
    assertEquals("getTotalBufferSize - list with null.", 0, size);
    
    list.clear();
    list.add(BufferUtils.createIntByteBuffer(50));    
    size = BufferUtils.getTotalBufferSize(list);
    assertEquals("getTotalBufferSize - list with integer.", 4, size);
        
    list.add(BufferUtils.createIntByteBuffer(123));
    size = BufferUtils.getTotalBufferSize(list);
    assertEquals("getTotalBufferSize - list with 2 integers.", 8, size);    
        
    list.clear();
    list.add(BufferUtils.createStringByteBuffer("abc"));    
    size = BufferUtils.getTotalBufferSize(list);
    assertEquals("getTotalBufferSize - list with abc string.", 7, size);    
  
    list.add(BufferUtils.createIntByteBuffer(123));
    size = BufferUtils.getTotalBufferSize(list);
    // 7 bytes for the "abc" field plus 4 for the int gives 11.
    assertEquals("getTotalBufferSize - list with 1 integer & 1 string.", 
                    11, size);               
    
  }
  
  /* 
   * 
   * BufferUtils.consolidateList method test.
   *  Test cases:
   *  
   *  1. List is null.
   *  2. List is empty.
   *  3. List contains a null buffer.
   *  4. List contains an int buffer.
   *  5. List contains 2 int buffers.
   *  6. List contains an string buffer.
   *  7. List contains a string & int buffer.
   * 
   **/
  public void testConsolidateList() throws Exception {    
    
    // A null list, an empty list and a list holding only null all give null rather than an empty
    // buffer.
    ByteBuffer value = BufferUtils.consolidateList(null);
    assertEquals("consolidateList - null argument.", null, value);
    
    List<ByteBuffer> list = new ArrayList<ByteBuffer>();
    value = BufferUtils.consolidateList(list);
    assertEquals("consolidateList - empty list argument.", null, value);
    
    list.add(null);
    value = BufferUtils.consolidateList(list);
    assertEquals("consolidateList - list with null.", null, value);
    
    list.clear();    
    ByteBuffer expected = BufferUtils.createIntByteBuffer(50);
    list.add(expected);    
    value = BufferUtils.consolidateList(list);    
    boolean result = compareByteBuffers(expected, value);    
    assertEquals("consolidateList - list with integer.", true, result);
    
    // The expected bytes are built by hand. flip sets the limit to 8 and the position to 0, so the
    // comparison reads from the start.
    expected = ByteBuffer.allocate(8);
    expected.putInt(50);
    expected.putInt(123);    
    expected.flip();    
    // Buffers are joined in list order, so 50 comes before 123.
    list.add(BufferUtils.createIntByteBuffer(123));    
    value = BufferUtils.consolidateList(list);    
    result = compareByteBuffers(expected, value);    
    assertEquals("consolidateList - list with 2 integers.", true, result);
    
    expected = ByteBuffer.allocate(7);
    expected.putInt(3);
    // "abc" is plain ASCII, so getBytes yields the 3 bytes 97, 98, 99 under the usual default
    // charsets.
    expected.put(new String("abc").getBytes());    
    expected.flip();    

    list.clear();
    list.add(BufferUtils.createStringByteBuffer("abc"));    
    value = BufferUtils.consolidateList(list);
    result = compareByteBuffers(expected, value);    
    assertEquals("consolidateList - list with abc string.", true, result);          

    // A 4-byte length, 3 bytes of text and a 4-byte int give 11.
    expected = ByteBuffer.allocate(11);
    expected.putInt(3);
    expected.put(new String("abc").getBytes());    
    expected.putInt(123);
    expected.flip();    

    list.add(BufferUtils.createIntByteBuffer(123));    
    value = BufferUtils.consolidateList(list);
    result = compareByteBuffers(expected, value);    
    assertEquals("consolidateList - list with 1 integer & 1 string.", true, result);          
    
  }
  
  /* 
   * 
   * Compares 2 byte buffers 
   * and returns true if they're
   * equivalent and false, otherwise.
   * 
   */
  private boolean compareByteBuffers(ByteBuffer value1, ByteBuffer value2) {
    
    // compare limits first
    if (value1.limit() != value2.limit()) {
      // Different limits mean different lengths. No bytes have been read yet, so both positions
      // are left where they were.
      return false;
    }
    // compare each byte of the 2 buffers
    for (int i = 0; i < value1.limit(); i++) {
      // Relative gets compare from each buffer's current position, so both must start at 0. Each
      // call advances the position by one.
      if (value1.get() != value2.get()) {
        // Rewinding on the mismatch path too leaves both buffers at position 0 for later reads.
        value1.rewind();
        value2.rewind();
        return false;
      }
    }
    
    // fully equivalent
    value1.rewind();
    // Both buffers are returned to position 0 on success as well.
    value2.rewind();
    return true;
  
  }
}
