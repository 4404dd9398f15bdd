package com.melbevik.socket.service;

import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.channels.SocketChannel;

/**
 * This interface defines methods that allow a socket service to notify an implementor that an event has occurred. Implementors must
 * be able to process requests from registered channels, the channel being closed, and if the service has been shutdown.
 */
public interface ISocketRequestHandler
{
	/**
	 * Called to register a socket channel as a valid channel. A request handler must determine if the event fired by the service is
	 * a recognizable request.
	 * @param channel The new channel to register as a valid channel.
	 * @return A flag indicating if the channel should be registered as a valid channel.
	 */
	boolean registerSocket(
		final SocketChannel channel );

	/**
	 * Called to unregister a channel as a valid channel.
	 * @param channel The channel to remove as a valid channel.
	 */
	void unregisterSocket(
		final SocketChannel channel );

	/**
	 * Determines if a channel is registered as a valid channel.
	 * @param channel The channel in question.
	 * @return A flag indicating if the channel is a valid channel.
	 */
	boolean isRegistered(
		final SocketChannel channel );

	/**
	 * Called by the socket service when a request has been made on a valid channel.
	 * @param channel The channel with the new request.
	 * @throws SplkInvalidPacketException Thrown when the request packet is not understood.
	 * @throws com.melbevik.exception.SplkObjectNotFoundException Thrown when the channel has not been registered.
	 */
	void handleRequest(
		final SocketChannel channel )
		throws SplkInvalidPacketException, SplkObjectNotFoundException;

	/**
	 * Called by the socket service when it is shutdown. An implementor may choose to stop its work.
	 */
	void socketServiceIsShutdown( );
}
