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
import com.melbevik.eem_server.EEMSetCSQInfoEvent;
import com.melbevik.eem_server.EEMSetConfigFileEvent;
import com.melbevik.eem_server.EEMSetParameterEvent;
import com.melbevik.eem_server.EEMShutdownEvent;
import com.melbevik.eem_server.EEMStartupEvent;
import com.melbevik.eem_server.EEMTransferMessageEvent;

/**
 * The monitor interface. All client who want to receive these notifications
 * should inherit from this interface.
 */
public interface IEEMEventListener {

	/**
	 * EventDispatcher looks up this name by reflection. Renaming the notify methods without
	 * changing this value makes every dispatch throw NoSuchMethodException.
	 */
	String SUBMIT_METHOD_NAME = "notify";

	/**
	 * Processes EEM_SHUTDOWN events.
	 * @param event EEM_SHUTDOWN event to handle
	 */
	void notify(EEMShutdownEvent event);
	
	/**
	 * Each inbound event class needs its own overload with exactly that parameter type, because
	 * dispatch matches the event's runtime class, not a supertype.
	 */
	void notify(EEMConfirmationEvent event);

	void notify(EEMStartupEvent event);

	void notify(EEMDumpThreadsEvent event);

	/**
	 * Processes AGENT_LOGIN events from CAD to EEM.
	 *
	 * @param event AGENT_LOGIN event to handle
	 */
	void notify(EEMAgentLoginEvent event);


	/**
	 * Processes AGENT_LOGOUT events from CAD to EEM.
	 *
	 * @param event AGENT_LOGOUT event to handle
	 */
	void notify(EEMAgentLogoutEvent event);

	/**
	 * Processes FAILURE events from CAD to EEM.
	 *
	 * @param event FAILURE event to handle
	 */
	void notify(EEMFailureEvent event);

	void notify(EEMSetConfigFileEvent event);

	void notify(EEMSetParameterEvent event);

	void notify(EEMTransferMessageEvent event);

	void notify(EEMRemoveCSQEvent event);

	void notify(EEMAddAgentToQueueEvent event);

	void notify(EEMRemoveAgentFromQueueEvent event);

	void notify(EEMSetCSQInfoEvent event);

	void notify(EEMGetCSQStatisticsEvent event);

	/**
	 * An event class with no overload here is only logged by the receiver and reaches no listener.
	 */
	void notify(EEMHeartbeatEvent event);
}
