/*
 * Declares an observer that supplies its own filter and is notified with one MelbevikEvent at a
 * time.
 */
package com.melbevik.socket.event;

import com.melbevik.pattern.IObserverFilter;
import com.melbevik.pattern.functor.Function;
import com.melbevik.socket.event.dto.MelbevikEvent;

public interface IMelbevikEventObserver
        extends Function {

    IObserverFilter getFilter();

    void onNotified(MelbevikEvent event);
}
