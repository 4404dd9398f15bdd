/*
 * Gives an empty handler for each of the 17 event types listed, so a listener can extend it and
 * override only the notify overloads it cares about. Each overload is picked by the compile-time
 * type of the event passed, and every event without an override is silently dropped.
 */
package com.melbevik.emailmanager.server.socket;

import com.melbevik.eem_server.EEMAddAgentToQueueEvent;
import com.melbevik.eem_server.EEMAgentLoginEvent;
import com.melbevik.eem_server.EEMAgentLogoutEvent;
import com.melbevik.eem_server.EEMConfirmationEvent;
import com.melbevik.eem_server.EEMDumpThreadsEvent;
import com.melbevik.eem_server.EEMFailureEvent;
import com.melbevik.eem_server.EEMGetCSQStatisticsEvent;
import com.melbevik.eem_server.EEMHeartbeatEvent;
import com.melbevik.eem_server.EEMRemoveAgentFromQueueEvent;
import com.melbevik.eem_server.EEMRemoveCSQEvent;
import com.melbevik.eem_server.EEMReviewEmailAutoSentEvent;
import com.melbevik.eem_server.EEMSetCSQInfoEvent;
import com.melbevik.eem_server.EEMSetConfigFileEvent;
import com.melbevik.eem_server.EEMSetParameterEvent;
import com.melbevik.eem_server.EEMShutdownEvent;
import com.melbevik.eem_server.EEMStartupEvent;
import com.melbevik.eem_server.EEMTransferMessageEvent;

/**
 * Not declared abstract, so it can be created directly as a listener that accepts every listed
 * event and does nothing with it. That suits a placeholder or a test.
 */
public class AbstractEEMEventListener implements IEEMEventListener {
  public void notify( EEMAddAgentToQueueEvent event ) {
  }

  public void notify( EEMAgentLoginEvent event ) {
  }

  public void notify( EEMAgentLogoutEvent event ) {
  }

  public void notify( EEMConfirmationEvent event ) {
  }

  public void notify( EEMDumpThreadsEvent event ) {
  }

  public void notify( EEMFailureEvent event ) {
  }

  public void notify( EEMGetCSQStatisticsEvent event ) {
  }

  public void notify( EEMRemoveAgentFromQueueEvent event ) {
  }

  public void notify( EEMRemoveCSQEvent event ) {
  }

  public void notify( EEMSetConfigFileEvent event ) {
  }
  
  public void notify( EEMSetCSQInfoEvent event ) {
  }
  
  public void notify( EEMSetParameterEvent event ) {
  }

  public void notify( EEMShutdownEvent event ) {
  }

  public void notify( EEMStartupEvent event ) {
  }

  public void notify( EEMTransferMessageEvent event ) {
  }

  public void notify( EEMHeartbeatEvent event ) {
  }
  
  public void notify( EEMReviewEmailAutoSentEvent event ) {
  }
}
