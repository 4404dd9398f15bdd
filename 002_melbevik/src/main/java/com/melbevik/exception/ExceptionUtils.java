package com.melbevik.exception;

import com.melbevik.util.SplkLoggerSSFJ;
import com.melbevik.util.StringUtils;

import java.util.Collection;
import java.util.Map;

/**
 * Exception utility methods.
 */
public class ExceptionUtils {

  /** Class logger. */
  private static final SplkLoggerSSFJ log =
    new SplkLoggerSSFJ(ExceptionUtils.class);

  /** No external instantiation. */
  private ExceptionUtils() {
  }

  /**
   * Check if equal and throw SplkIllegalArgumentException if so.
   * The name of the value being checked should be supplied for logging and
   * debugging purposes.
   *
   * @param value          value to compare
   * @param checkValue     value to compare with
   * @param valueName      name of the value being checked
   * @exception SplkIllegalArgumentException if not OK
   */
  public static void equal(final Object value, final Object checkValue,
                           final String valueName)
      throws SplkIllegalArgumentException {
    // Uses error code 0 when none is given, as every Object and Number check without a code does.
    // The long-based checkIfEqual and checkIfNotEqual default to 9999 instead.
    ExceptionUtils.equal(value, checkValue, valueName, 0);
  }

  /**
   * Check if equal and throw SplkIllegalArgumentException if so.
   * The name of the value being checked should be supplied for logging and
   * debugging purposes.
   *
   * @param value          value to compare
   * @param checkValue     value to compare with
   * @param valueName      name of the value being checked
   * @param errorCode      errorCode to use in the thrown exception
   * @exception SplkIllegalArgumentException if not OK
   */
  @edu.umd.cs.findbugs.annotations
    .SuppressWarnings(value = {"RCN_REDUNDANT_COMPARISON_OF_NULL_AND_NONNULL_VALUE"}
                    , justification = "legacy code.")
  public static void equal(final Object value, final Object checkValue,
                           final String valueName, final int errorCode)
      throws SplkIllegalArgumentException {

    // This method throws when the two values are equal and returns when they differ. Exactly one
    // null counts as different, so it returns. Two nulls fall through every branch and throw.
    if (null == value && null != checkValue
        || null != value && null == checkValue) {
      // OK
      return;
    } else if (value instanceof Number && checkValue instanceof Number) {
      // OK if both numbers differ in their string form
      if (null != value && null != checkValue
          && !value.toString().equals(checkValue.toString())) {
        // Numbers of any types are compared by their string form. Integer 1 and Long 1 both give
        // "1" and throw, while Integer 1 and Double 1.0 give "1" and "1.0" and pass.
        return;
      }
    } else if (null != value && !value.equals(checkValue)) {
      // Other objects use value.equals, so the outcome depends on the value's own equals method.
      return;
    }

    // The message names the check value but not the value under test.
    String msg = String.format("%s value is equal to %s", valueName,
      checkValue);
    // Logged at debug level before throwing, so a caller that catches the exception still leaves a
    // trace when debug logging is on.
    log.debug(msg);
    throw new SplkIllegalArgumentException(errorCode, msg);
  }

  /**
   * Check if not equal and throw SplkIllegalArgumentException if so.
   * The name of the value being checked should be supplied for logging and
   * debugging purposes.
   *
   * @param value          value to compare
   * @param checkValue     value to compare with
   * @param valueName      name of the value being checked
   * @exception SplkIllegalArgumentException if not OK
   */
  public static void notEqual(final Object value, final Object checkValue
                            , final String valueName)
      throws SplkIllegalArgumentException {
    ExceptionUtils.notEqual(value, checkValue, valueName, 0);
  }

  /**
   * Check if not equal and throw SplkIllegalArgumentException if so.
   * The name of the value being checked should be supplied for logging and
   * debugging purposes.
   *
   * @param value          value to compare
   * @param checkValue     value to compare with
   * @param errorCode      errorCode to use in the thrown exception
   * @param valueName      name of the value being checked
   * @exception SplkIllegalArgumentException if not OK
   */
  @edu.umd.cs.findbugs.annotations
    .SuppressWarnings(value = {"RCN_REDUNDANT_COMPARISON_OF_NULL_AND_NONNULL_VALUE"}
                    , justification = "legacy code.")
  public static void notEqual(final Object value, final Object checkValue
                            , final String valueName, final int errorCode)
      throws SplkIllegalArgumentException {

    // This method throws when the values differ and returns when they match. Two nulls match,
    // while exactly one null falls through and throws.
    if (null == value && null == checkValue) {
      // OK
      return;
    } else if (value instanceof Number && checkValue instanceof Number) {
      // OK if both numbers have the same string form
      if (null != value && null != checkValue
          && value.toString().equals(checkValue.toString())) {
        // Same string-form rule as equal: Integer 5 and Long 5 match, but Integer 5 and Double 5.0
        // give "5" and "5.0" and throw.
        return;
      }
    } else if (null != value && value.equals(checkValue)) {
      return;
    }

    String msg = String.format("%s value is not equal to %s", valueName
      , checkValue);
    log.debug(msg);
    throw new SplkIllegalArgumentException(errorCode, msg);
  }

  /**
   * Check if less than min and throw SplkIllegalArgumentException if so.
   * The name of the value being checked should be supplied for logging and
   * debugging purposes.
   *
   * @param value          value to compare
   * @param min            minimum value to compare against
   * @param valueName      name of the value being checked
   * @exception SplkIllegalArgumentException if not OK
   */
  public static void belowMin(final Number value, final Number min
                            , final String valueName)
      throws SplkIllegalArgumentException {
    ExceptionUtils.belowMin(value, min, valueName, 0);
  }

  /**
   * Check if less than min and throw SplkIllegalArgumentException if so.
   * The name of the value being checked should be supplied for logging and
   * debugging purposes.
   *
   * @param value          value to compare
   * @param min            minimum value to compare against
   * @param valueName      name of the value being checked
   * @param errorCode      errorCode to use in the thrown exception
   * @exception SplkIllegalArgumentException if not OK
   */
  public static void belowMin(final Number value, final Number min
                            , final String valueName, final int errorCode)
      throws SplkIllegalArgumentException {

    // A null value or min always throws. The comparison goes through doubleValue, so large longs
    // can round together: Long.MAX_VALUE and Long.MAX_VALUE - 1 become the same double and pass. A
    // NaN value never compares below min and passes. A value equal to min passes.
    if (null == value || null == min
        || value.doubleValue() < min.doubleValue()) {

      String msg = String.format("%s value %s is below minimum of %s"
        , valueName, value, min);
      log.debug(msg);
      throw new SplkIllegalArgumentException(errorCode, msg);
    }
  }

  /**
   * Check if greater than max and throw SplkIllegalArgumentException if so.
   * The name of the value being checked should be supplied for logging and
   * debugging purposes.
   *
   * @param value          value to compare
   * @param max            maximum value to compare against
   * @param valueName      name of the value being checked
   * @exception SplkIllegalArgumentException if not OK
   */
  public static void aboveMax(final Number value, final Number max
                            , final String valueName)
      throws SplkIllegalArgumentException {
    ExceptionUtils.aboveMax(value, max, valueName, 0);
  }

  /**
   * Check if greater than max and throw SplkIllegalArgumentException if so.
   * The name of the value being checked should be supplied for logging and
   * debugging purposes.
   *
   * @param value          value to compare
   * @param max            maximum value to compare against
   * @param valueName      name of the value being checked
   * @param errorCode      errorCode to use in the thrown exception
   * @exception SplkIllegalArgumentException if not OK
   */
  public static void aboveMax(final Number value, final Number max
                            , final String valueName, final int errorCode)
      throws SplkIllegalArgumentException {

    // Mirrors belowMin: any null throws, a value equal to max passes, NaN passes, and the
    // comparison is made in double.
    if (null == value || null == max
        || value.doubleValue() > max.doubleValue()) {

      String msg = String.format("%s value %s is above maximum of %s"
        , valueName, value, max);
      log.debug(msg);
      throw new SplkIllegalArgumentException(errorCode, msg);
    }
  }

  /**
   * Check if within range and throw SplkIllegalArgumentException if so.
   * The name of the value being checked should be supplied for logging and
   * debugging purposes.
   *
   * @param value          value to compare
   * @param min            minimum value in range to compare against
   * @param max            maximum value in range to compare against
   * @param valueName      name of the value being checked
   * @exception SplkIllegalArgumentException if not OK
   */
  public static void withinRange(final Number value, final Number min
                               , final Number max, final String valueName)
      throws SplkIllegalArgumentException {
    ExceptionUtils.withinRange(value, min, max, valueName, 0);
  }

  /**
   * Check if within range and throw SplkIllegalArgumentException if so.
   * The name of the value being checked should be supplied for logging and
   * debugging purposes.
   *
   * max can be min to check if out of range for single value.
   *
   * @param value          value to compare
   * @param min            minimum value in range to compare against
   * @param max            maximum value in range to compare against
   * @param valueName      name of the value being checked
   * @param errorCode      errorCode to use in the thrown exception
   * @exception SplkIllegalArgumentException if not OK
   */
  public static void withinRange(final Number value, final Number min
                               , final Number max, final String valueName
                               , final int errorCode)
      throws SplkIllegalArgumentException {

    // Throws when value lies inside min..max with both ends included, and passes only for a value
    // strictly outside. With min 1 and max 5, the value 5 throws and 6 passes. Setting min equal
    // to max tests a single value. A min greater than max throws for any value, as does any null.
    if (null == value || null == min || null == max
        || (value.doubleValue() <= max.doubleValue()
          && value.doubleValue() >= min.doubleValue())
        || min.doubleValue() > max.doubleValue()) {

      String msg =
        String.format("%s value %s is within minimum of %s and maximum of %s"
        , valueName, value, min, max);
      log.debug(msg);
      throw new SplkIllegalArgumentException(errorCode, msg);
    }
  }

  /**
   * Check if outside range and throw SplkIllegalArgumentException if so.
   * The name of the value being checked should be supplied for logging and
   * debugging purposes.
   *
   * @param value          value to compare
   * @param min            minimum value in range to compare against
   * @param max            maximum value in range to compare against
   * @param valueName      name of the value being checked
   * @exception SplkIllegalArgumentException if not OK
   */
  public static void outsideRange(final Number value, final Number min
                               , final Number max, final String valueName)
      throws SplkIllegalArgumentException {
    ExceptionUtils.outsideRange(value, min, max, valueName, 0);
  }

  /**
   * Check if outside range and throw SplkIllegalArgumentException if so.
   * The name of the value being checked should be supplied for logging and
   * debugging purposes.
   *
   * @param value          value to compare
   * @param min            minimum value in range to compare against
   * @param max            maximum value in range to compare against
   * @param valueName      name of the value being checked
   * @param errorCode      errorCode to use in the thrown exception
   * @exception SplkIllegalArgumentException if not OK
   */
  public static void outsideRange(final Number value, final Number min
                               , final Number max, final String valueName
                               , final int errorCode)
      throws SplkIllegalArgumentException {

    // Inverse of withinRange: passes only when min <= value <= max, both ends included. With min 1
    // and max 5, the values 1 and 5 pass while 0 and 6 throw. Any null, or a min greater than max,
    // throws.
    if (null == value || null == min || null == max
        || (value.doubleValue() > max.doubleValue()
          || value.doubleValue() < min.doubleValue())
        || min.doubleValue() > max.doubleValue()) {

      String msg = String.format(
        "%s value %s is outside minimum of %s and maximum of %s"
        , valueName, value, min, max);

      log.debug(msg);
      throw new SplkIllegalArgumentException(errorCode, msg);
    }
  }

  /**
   * Check if null and throw SplkIllegalArgumentException if so.
   * The name of the value being checked should be supplied for logging and
   * debugging purposes.
   *
   * @param value          value to compare
   * @param valueName      name of the value being checked
   * @exception SplkIllegalArgumentException if not OK
   */
  public static void isNull(final Object value, final String valueName)
      throws SplkIllegalArgumentException {
    ExceptionUtils.isNull(value, valueName, 0);
  }

  /**
   * Check if null and throw SplkIllegalArgumentException if so.
   * The name of the value being checked should be supplied for logging and
   * debugging purposes.
   *
   * @param value          value to compare
   * @param valueName      name of the value being checked
   * @param errorCode      errorCode to use in the thrown exception
   * @exception SplkIllegalArgumentException if not OK
   */
  public static void isNull(final Object value
                          , final String valueName, final int errorCode)
      throws SplkIllegalArgumentException {

    // Throws only for null; empty strings, collections and maps pass.
    if (null != value) {
      return;
    }

    String msg = String.format("%s value is null", valueName);
    log.debug(msg);
    throw new SplkIllegalArgumentException(errorCode, msg);
  }

  /**
   * Check if not null and throw SplkIllegalArgumentException if so.
   * The name of the value being checked should be supplied for logging and
   * debugging purposes.
   *
   * @param value          value to compare
   * @param valueName      name of the value being checked
   * @exception SplkIllegalArgumentException if not OK
   */
  public static void isNotNull(final Object value, final String valueName)
      throws SplkIllegalArgumentException {
    ExceptionUtils.isNotNull(value, valueName, 0);
  }

  /**
   * Check if not null and throw SplkIllegalArgumentException if so.
   * The name of the value being checked should be supplied for logging and
   * debugging purposes.
   *
   * @param value          value to compare
   * @param valueName      name of the value being checked
   * @param errorCode      errorCode to use in the thrown exception
   * @exception SplkIllegalArgumentException if not OK
   */
  public static void isNotNull(final Object value
                             , final String valueName, final int errorCode)
      throws SplkIllegalArgumentException {

    // Throws for any non-null value, so only null passes.
    if (null == value) {
      return;
    }

    String msg = String.format("%s value is not null", valueName);
    log.debug(msg);
    throw new SplkIllegalArgumentException(errorCode, msg);
  }

  /**
   * Check if null or empty and throw SplkIllegalArgumentException if so.
   * The name of the value being checked should be supplied for logging and
   * debugging purposes.
   *
   * @param value          value to compare with
   * @param valueName      name of the value being checked
   * @exception SplkIllegalArgumentException if not OK
   */
  public static void isNullOrEmpty(final Object value
                                 , final String valueName)
      throws SplkIllegalArgumentException {
    ExceptionUtils.isNullOrEmpty(value, valueName, 0);
  }

  /**
   * Check if null or empty and throw SplkIllegalArgumentException if so.
   * The name of the value being checked should be supplied for logging and
   * debugging purposes.
   *
   * @param value          value to compare with
   * @param valueName      name of the value being checked
   * @param errorCode      errorCode to use in the thrown exception
   * @exception SplkIllegalArgumentException if not OK
   */
  public static void isNullOrEmpty(final Object value, final String valueName
                                 , final int errorCode)
      throws SplkIllegalArgumentException {

    // Only String, Collection and Map have an empty case here. An empty array or any other type
    // passes, and a whitespace-only string has nonzero length and passes.
    boolean isThrow = false;

    if (null == value) {
      isThrow = true;
    } else if (value instanceof String && ((String) value).length() == 0) {
      isThrow = true;
    } else if (value instanceof Collection
        && ((Collection) value).size() == 0) {
      isThrow = true;
    } else if (value instanceof Map && ((Map) value).size() == 0) {
      isThrow = true;
    }
    if (isThrow) {
      String msg =
        String.format("%s value is null or empty.", valueName);
      log.debug(msg);
      throw new SplkIllegalArgumentException(errorCode, msg);
    }
  }

  /**
   * Check if <code>Collection</code> is null or contains <code>null</code> and
   * throw <code>SplkIllegalArgumentException</code> if so.
   * The name of the value being checked should be supplied for logging and
   * debugging purposes.
   *
   * @param coll      collection to check
   * @param valueName name of the value being checked
   * @exception SplkIllegalArgumentException if not OK
   */
  public static void isNullOrContainsNull(final Collection<?> coll
                                      , final String valueName)
      throws SplkIllegalArgumentException {
    ExceptionUtils.isNullOrContainsNull(coll,  valueName, 0);
  }

  /**
   * Check if <code>Collection</code> is null or contains <code>null</code> and
   * throw <code>SplkIllegalArgumentException</code> if so.
   * The name of the value being checked should be supplied for logging and
   * debugging purposes.
   *
   * @param coll      collection to check
   * @param valueName name of the value being checked
   * @param errorCode errorCode to use in the thrown exception
   * @exception SplkIllegalArgumentException if not OK
   */
  public static void isNullOrContainsNull(final Collection<?> coll
                                        , final String valueName
                                        , final int errorCode)
      throws SplkIllegalArgumentException {
    // Starts as true so a null collection throws without entering the loop. An empty collection
    // passes.
    boolean hasNull = true;
    if (null != coll) {
      hasNull = false;
      for (Object o : coll) {
        if (null == o) {
          hasNull = true;
          // Stops at the first null element found.
          break;
        }
      }
    }

    if (hasNull) {
      String msg =
        String.format("%s value is null or contains null.", valueName);
      log.debug(msg);
      throw new SplkIllegalArgumentException(errorCode, msg);
    }
  }

  ////////////////////////////////////////////////////////////////////////
  // Methods taking an error code and a message.                        //
  ////////////////////////////////////////////////////////////////////////

  /**
   * Throws a new exception with the message.
   *
   * @param value Exception is thrown if this value is null.
   * @param errorCode Error code for use in the new exception.
   * @param message exception message.
   * @throws com.melbevik.exception.SplkIllegalArgumentException Thrown if value is null.
   */
  public static void checkIfNull(final Object value
                              , final int errorCode
                              , final String message)
      throws SplkIllegalArgumentException {
    if (value == null) {
      SplkIllegalArgumentException exception =
          new SplkIllegalArgumentException(errorCode, message);
      // The methods from here on use the caller's message as given and log through the exception's
      // own logDebug, instead of building a message from a value name.
      exception.logDebug();
      throw exception;
    }
  }

  /**
   * Throws a new exception with the message.
   *
   * @param value     Exception is thrown if this value is null or an empty
   * collection or map.
   * @param errorCode Error code for use in the new exception.
   * @param message   exception message.
   * @throws SplkIllegalArgumentException Thrown if value is null or empty.
   */
  public static void checkIfNullOrEmpty(final Object value
                                   , final int errorCode
                                   , final String message)
      throws SplkIllegalArgumentException {
    boolean throwException = false;
    // This overload has no String case, unlike isNullOrEmpty, so an empty String whose static type
    // is Object passes here. A String-typed argument binds at compile time to the String overload
    // below.
    if (value == null) {
      throwException = true;
    } else if (value instanceof Collection &&
        ((Collection) value).size() == 0) {

      throwException = true;
    } else if (value instanceof Map &&
        ((Map) value).size() == 0) {

      throwException = true;
    }

    if (throwException) {
      SplkIllegalArgumentException exception =
        new SplkIllegalArgumentException(errorCode, message);
      exception.logDebug();
      throw exception;
    }
  }

  /**
   * Throws a new exception with the message.
   *
   * @param value Exception is thrown if this value is null or empty.
   * @param errorCode Error code for use in the new exception.
   * @param message exception message.
   * @throws com.melbevik.exception.SplkIllegalArgumentException Thrown if
   * isNullOrEmpty returns true.
   */
  public static void checkIfNullOrEmpty(final String value, final int errorCode
                                    , final String message)
      throws SplkIllegalArgumentException {
    // Whether the string counts as empty is decided by StringUtils.isNullOrEmpty.
    if (StringUtils.isNullOrEmpty(value)) {
      SplkIllegalArgumentException exception =
          new SplkIllegalArgumentException(errorCode, message);

      exception.logDebug();
      throw exception;
    }
  }

  /**
   * Throws a new exception with the message.
   *
   * @param value       Exception is thrown if this value is below min.
   * @param min         minimum allowable value.
   * @param errorCode   Error code for use in the new exception.
   * @param description exception message.
   * @throws SplkIllegalArgumentException Thrown if value is below min.
   */
  public static void checkIfBelowMin(
      final long value
    , final long min
    , final int  errorCode
    , final String description) throws SplkIllegalArgumentException {
      // Plain long comparison, exact over the whole long range unlike the Number checks. A value
      // equal to min passes.
      if (value < min) {
        SplkIllegalArgumentException e =
          new SplkIllegalArgumentException(errorCode, description);
        e.logDebug();
        throw e;
      }
  }

  /**
   * Throws a new exception with the message.
   *
   * @param value       Exception is thrown if this value is above max.
   * @param max         maximum allowable value.
   * @param errorCode   Error code for use in the new exception.
   * @param description exception message.
   * @throws SplkIllegalArgumentException Thrown if value is above max.
   */
  public static void checkIfAboveMax(
      final long value
    , final long max
    , final int  errorCode
    , final String description) throws SplkIllegalArgumentException {
      // A value equal to max passes.
      if (value > max) {
        SplkIllegalArgumentException e =
          new SplkIllegalArgumentException(errorCode, description);
        e.logDebug();
        throw e;
      }
  }

  /**
   * Throws a new exception with the message.
   *
   * @param first       compare this value to second.
   * @param second      compare this value to first.
   * @param description exception message.
   * @throws SplkIllegalArgumentException Thrown if first == second.
   */
  public static void checkIfEqual(
    final long first
  , final long second
  , final String description) throws SplkIllegalArgumentException {

      // Defaults the error code to 9999, not the 0 used by the Object and Number checks.
      checkIfEqual(first, second, 9999, description);
  }

  /**
   * Throws a new exception with the message.
   *
   * @param first       compare this value to second.
   * @param second      compare this value to first.
   * @param errorCode   Error code for use in the new exception.
   * @param description exception message.
   * @throws SplkIllegalArgumentException Thrown if first == second.
   */
  public static void checkIfEqual(
    final long first
  , final long second
  , final int  errorCode
  , final String description) throws SplkIllegalArgumentException {
      // Throws when the values are equal, following the same naming as equal.
      if (first == second) {
        SplkIllegalArgumentException e =
          new SplkIllegalArgumentException(errorCode, description);
        e.logDebug();
        throw e;
      }
  }

  /**
   * Throws a new exception with the message.
   *
   * @param first       compare this value to second.
   * @param second      compare this value to first.
   * @param description exception message.
   * @throws SplkIllegalArgumentException Thrown if first != second.
   */
  public static void checkIfNotEqual(
    final long first
  , final long second
  , final String description) throws SplkIllegalArgumentException {

      // Same 9999 default as the three-argument checkIfEqual.
      ExceptionUtils.checkIfNotEqual(first, second, 9999, description);
  }

  /**
   * Throws a new exception with the message.
   *
   * @param first       compare this value to second.
   * @param second      compare this value to first.
   * @param errorCode   Error code for use in the new exception.
   * @param description exception message.
   * @throws SplkIllegalArgumentException Thrown if first != second.
   */
  public static void checkIfNotEqual(
    final long first
  , final long second
  , final int  errorCode
  , final String description) throws SplkIllegalArgumentException {
      // Throws when the values differ.
      if (first != second) {
        SplkIllegalArgumentException e =
          new SplkIllegalArgumentException(errorCode, description);
        e.logDebug();
        throw e;
      }
  }
}
