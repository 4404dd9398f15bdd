package com.melbevik.emailmanager.server.socket;

import com.melbevik.dto.EEMEvent;
import com.melbevik.emailmanager.SplkLoggerEEM;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls the listener's public method named submitMethodName whose single parameter is exactly the
 * event's runtime class. Lookups are cached per event class.
 */
public class EventDispatcher<EventType, ListenerType> 
{		
	/**
	 * The class logger.
	 */
	protected static final SplkLoggerEEM log = new SplkLoggerEEM(EEMEvent.class);
	
	/**
	 * Used by the no-argument constructor.
	 */
	private static final String DEFAULT_SUBMIT_METHOD_NAME = "submit";
	
	private String submitMethodName;
	/**
	 * Key is the event class only. The map is a plain HashMap with no locking.
	 */
	private Map<Class, Method> notificationMethods;
	
	/**
	 * Constructor
	 * 
	 * @param submitMethodName Name of the notification method to use when the event is dispatched.
	 */
	public EventDispatcher(String submitMethodName)
	{
		this.submitMethodName = submitMethodName;
		this.notificationMethods = new HashMap<Class, Method>();
	}
	
	/**
	 * Constructor with default notification method name (submit).
	 */
	public EventDispatcher()
	{
		this(DEFAULT_SUBMIT_METHOD_NAME);
	}
	
	/**
	 * Dispatch the specified event to the specified listener using a method defined by its submitMethodName.
	 * 
	 * @param event The event to dispatch.
	 * @param listener The listener receiving the event.
	 * 
	 * @throws NoSuchMethodException If the listener has no matching notification method.
	 * @throws IllegalArgumentException If the notification method cannot be invoked.
	 * @throws InvocationTargetException If an exception occurs while processing the event.
	 */
	public void dispatch(EventType event, ListenerType listener) throws NoSuchMethodException, IllegalArgumentException, InvocationTargetException
	{
		Method m = findMethod(event, listener);
		
		//invoke the submit method with the event
		try 
		{
			// The listener method is chosen by the event's runtime class, not by the declared type
			// EventType.
			m.invoke(listener, event);
		} 
		catch(InvocationTargetException e)
		{
			// thrown by the submit method itself, so it is passed on to the caller
			throw e;
		} 
		catch (Exception e) 
		{
			log.stack(e);
			// Other reflection failures are wrapped with the event class name and the original
			// cause.
			throw new IllegalArgumentException("Unable to invoke method for type " + event.getClass().getName(), e);
		}		
	}
	
	private Method findMethod(EventType event, ListenerType listener) throws NoSuchMethodException
	{
		Method result = notificationMethods.get(event.getClass());
		if (result == null || !result.getDeclaringClass().isInstance(listener))
		{
			try
			{				
				// getMethod needs an exact parameter type match. A method taking a supertype is
				// not found, and NoSuchMethodException goes to the caller.
				result = listener.getClass().getMethod(submitMethodName, new Class[] {event.getClass()});
				notificationMethods.put(event.getClass(), result);
			}
			catch (SecurityException e)
			{
				log.debug("Unable to get method for type <%s>.", event.getClass().getName());
			}
		}
		
		return result;
	}
}
