package com.melbevik.socket.event;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.pattern.IObserverFilter;
import com.melbevik.util.CollectionUtils;
import com.melbevik.util.SplkLoggerSSFJ;

import java.util.HashSet;
import java.util.Set;

/**
 * Accepts an event only when the first argument is a String exactly equal to one of the configured
 * MelbevikEvent class names.
 */
@SuppressWarnings("unused")
public class MelbevikEventObserverEventClassNameFilter
  implements IObserverFilter
{
  /** static class logger */
  private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(MelbevikEventObserverEventClassNameFilter.class);

  /** when working with multiple pieces of this class, it determines which piece this instance is */
  private final String id;

  /** private copy of the MelbevikEvent class names that the observer is interested in */
  private final Set<String> interestedEvents;

  /**
   *
   * @param interestedEvents a set of MelbevikEvent class names that the observer is interested in
   * @throws SplkIllegalArgumentException
   */
  public MelbevikEventObserverEventClassNameFilter(Set<String> interestedEvents)
    throws SplkIllegalArgumentException
  {
    // An empty id is passed, so getId returns "" for filters built this way.
    this(interestedEvents, "");
  }

  /**
   * Constructs a new instance.
   *
   * @param interestedEvents the set of MelbevikEvent class names that the subscriber is interested in
   * @param id the id of this instance ... such as request or response ... whatever; may be null
   */
  public MelbevikEventObserverEventClassNameFilter(Set<String> interestedEvents, String id)
    throws SplkIllegalArgumentException
  {
    try
    {
      // logger
      log.callBegin("Begin. ID <%s> Interested events <%s>.", id, interestedEvents);

      // validate
      ExceptionUtils.isNullOrEmpty(interestedEvents, "Interested events");
      // The set must be non-empty and hold no null. An empty string is still accepted as a name.
      ExceptionUtils.isNullOrContainsNull(interestedEvents, "Interested events");

      // initialize
      this.id = (null == id) ? "" : id;
      // Copied so that later changes to the caller's set do not change what this filter matches.
      this.interestedEvents = new HashSet<>(interestedEvents);
    }
    finally
    {
      // logger
      log.callEnd();
    }
  }

  public String getId()
  {
    return id;
  }

  public Set<String> getInterestedEvents()
  {
    // Returns a copy, so callers cannot change what the filter matches through the returned set.
    return new HashSet<>(interestedEvents);
  }

  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder("MelbevikEventObserverEventClassNameFilter{");
    buffer.append("id='").append(id).append("',");
    buffer.append(CollectionUtils.toString(interestedEvents, "interestedEvents"));
    buffer.append("}");
    return buffer.toString();
  }

  /** {@inheritDoc} */
  @Override
  public boolean isInterested(Object ... args)
  {
    if (null != args)
    {
      // the first argument must be the Melbevik class name as a String
      if (args.length > 0 && null != args[0] && args[0] instanceof String)
      {
        // The match is exact and case-sensitive, and only the first argument counts. For example,
        // "hEllo" does not match "hello".
        return interestedEvents.contains((String) args[0]);
      }
    }
    // A null or empty argument list, or a first argument that is null or not a String, is never of
    // interest.
    return false;
  }
}
