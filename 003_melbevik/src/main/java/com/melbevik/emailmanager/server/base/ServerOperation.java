package com.melbevik.emailmanager.server.base;

import com.melbevik.emailmanager.SplkLoggerEEM;

/**
 * A ServerOperation is an block of work that can be run in the background.
 * Operations are ordered by priority, lower values first.
 */
public abstract class ServerOperation implements Comparable<ServerOperation>{

    /**
     * Lower values run first, and SHUTDOWN_PRIORITY 0 comes before everything else.
     */
    private int priority;

    public static final int SHUTDOWN_PRIORITY                 = 0; // This should always have a higher priority than others.
    public static final int USER_ACTION_PRIORITY              = 1; // This should always have priority over most things so that the UI is responsive.
    // TODO Check that a higher priority than agent requests is correct.
    public static final int PRIMARY_CONFIGURATION_PRIORITY    = 2; // This needs to be higher than secondary configuration.
    public static final int SECONDARY_CONFIGURATION_PRIORITY  = 3; // This needs to be higher than agent requests.
    public static final int CSQ_CONFIGURATION_PRIORITY        = 4;
    public static final int SERVER_REQUEST_PRIORITY           = 5;
    public static final int AGENT_LOGIN_PRIORITY       		  = 6; // Agent Login/Out has priority over all other agent tasks.
    public static final int AGENT_CANCEL_PRIORITY      		  = 7; // Need to cancel before making any more requests for an agent.
    public static final int AGENT_REQUEST_PRIORITY     		  = 8; // Need to request next message for agents that are waiting.
    public static final int LOWEST_PRIORITY                   = 10;

    /**
     * Instantiate a server operation with the given priority.
     */
    public ServerOperation(int priority) {
    	this.priority = priority;
	}

    /**
     * Declared to throw InterruptedException, so an operation can end early when its thread is
     * interrupted.
     */
    public abstract void perform(Server server) throws InterruptedException;

	@Override
	public int compareTo(ServerOperation o) {
		// For example, an AGENT_LOGIN_PRIORITY (6) operation against an AGENT_REQUEST_PRIORITY (8)
		// one gives 6 - 8 = -2, so the login sorts first.
		int result = priority - o.priority;
		if (result == 0) {
			// Operations of identical priority get some well defined order by their identity hash codes.
			result = System.identityHashCode(this) - System.identityHashCode(o);
		}
		return result;
	}

	public static final SplkLoggerEEM log = new SplkLoggerEEM(ServerOperation.class);
}
