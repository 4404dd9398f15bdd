package com.melbevik.util.log;

import org.apache.log4j.Level;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/** ThresholdAcceptFilter
 */
class ThresholdAcceptFilter extends Filter {
	private int minLevel = Integer.MIN_VALUE;
	private int acceptLevel = Integer.MAX_VALUE;
	
	/** Constructor.
	 * @param threshold where anything less than this threshold will be filter
	 * @param accept this level (and ONLY this level) will be accepted
	 */
	public ThresholdAcceptFilter(final Level threshold, final Level accept) {
		if ( null != threshold ) {
			minLevel = threshold.toInt();
		}
		if ( null != accept ) {
			acceptLevel = accept.toInt();
		}
	}
	
	/* 
	 *@see org.apache.log4j.spi.Filter#decide(org.apache.log4j.spi.LoggingEvent)
	 */
	public int decide(final LoggingEvent event)
	{
		final int thisLevel = event.getLevel().toInt();
		// The accept level is checked first, so it passes even when it is below the threshold. For
		// example, with threshold WARN and accept DEBUG, DEBUG is accepted, INFO is denied and
		// ERROR is left to later filters.
		if ( thisLevel == acceptLevel) {
			return ACCEPT;
		}

		if (thisLevel < minLevel) {
			return DENY;
		}
		
		return NEUTRAL;
	}
  
  /**
   * Smallest level contained in this filter no matter if its threshold or accept level
   * @return
   */
  public Level getMinLevel() {
  	final int min = (minLevel < acceptLevel ? minLevel : acceptLevel);
  	// Ints that map to no known level fall back to INFO.
  	return SplkLevel.toLevel(min, Level.INFO);
  }

}
