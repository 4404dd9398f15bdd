/*
 * Defines the callback contract that receives and handles one MelbevikEvent.
 */
package com.melbevik.socket.event;

import com.melbevik.socket.event.dto.MelbevikEvent;

public interface IMelbevikEventHandler {

    void handleEvent(MelbevikEvent event);
}
