package com.melbevik.util.socket;

import com.melbevik.exception.SplkObjectNotFoundException;

import java.nio.channels.SocketChannel;

/**
 * Interface for handlers of socket service requests.
 * <ul>
 * <li>A request handler manages one or more channels with a socket service request.
 * <li>The request handler should monitor each channel for incoming data.
 * </ul> 
 */
public interface IServiceRequestHandler {
	/**
	 * Register a channel with the request handler.
	 * @param channel channel to register
	 * @return true if channel has been registered
	 */
	public boolean register(final SocketChannel channel);

	/**
	 * Remove a channel from the request handler.
	 * @param channel channel to remove
	 */
	public void unregister(SocketChannel channel);

	/**
	 * Whether a particular channel is registered.
	 * @param channel channel to check
	 * @return true if the channel is registered
	 */
	public boolean isRegistered(SocketChannel channel);

	/**
	 * Monitors channels for incoming requests.  Call this method in a loop to continually check
	 * for requests.  When a request is found, the request is handled using the channel.
	 * @param channel monitored channel
	 * @throws SplkInvalidPacketException invalid request packet
	 * @throws SplkObjectNotFoundException could not find data service
	 */
	public void handleRequest(final SocketChannel channel)
		throws SplkInvalidPacketException, SplkObjectNotFoundException;

	/**
	 * Indicates to the request handler that the service has been shutdown, perform any necessary cleanup.
	 */
	public void socketServiceIsShutdown();
}
