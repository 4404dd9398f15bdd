/*
 * Finds event classes by listing the package's class files as a directory on disk, loading each
 * class and sorting the MelbevikEvent subclasses by their markers. The constructor must create
 * both sets before it calls loadEvents, which fills them. Any failure is only logged, so callers
 * get empty or partial sets instead of an exception.
 */
package com.melbevik.dto;

import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.socket.event.dto.MelbevikEvent;

import java.io.File;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Scans one package's class files once, at construction. MelbevikEvent subclasses are sorted by
 * their InputEvent/OutputEvent annotations.
 */
public class PackageAnnotationEvents implements IInputOutputEvents {
	private static final SplkLoggerEEM log = new SplkLoggerEEM(PackageAnnotationEvents.class);
	private String packageName;
	private Set<String> inputEventNames;
	private Set<String> outputEventNames;
	
	public PackageAnnotationEvents(String packageName) {
		super();
		
		this.packageName = packageName;
		inputEventNames = new HashSet<String>();
		outputEventNames = new HashSet<String>();
		
		loadEvents();
	}

	private void loadEvents() {
		try {
			// Turns the dotted name into an absolute resource path, so com.melbevik.eem_server
			// becomes /com/melbevik/eem_server, resolved from the classpath root.
			String path = "/" + packageName.replace('.', '/');
			// getResource returns null when nothing is found there; the NullPointerException that
			// follows is caught by the outer handler, and both sets stay empty.
			URL packageURL = PackageAnnotationEvents.class.getResource(path);
			File directory = new File(packageURL.getFile());
			
			if (directory.exists()) {
				File[] files = directory.listFiles();
				
				for (File file: files) {
					String filename = file.getName();
					
					if (filename.endsWith(".class")) {
						// Drops the six characters of ".class", so EEMAgentLogoutEvent.class in
						// com.melbevik.eem_server yields
						// com.melbevik.eem_server.EEMAgentLogoutEvent.
						String className = packageName + "." + filename.substring(0, filename.length() - 6);
						
						// This per-class catch logs and skips a class that fails to load or
						// initialise, and the loop goes on with the remaining files.
						try {
							Class cl = Class.forName(className);
							
							if (MelbevikEvent.class.isAssignableFrom(cl)) {
								log.trace("Found MelbevikEvent: <%s>.", className);
								
								// A class with both annotations goes into both sets, and one with
								// neither is only logged.
								boolean added = false;
								
								if (cl.isAnnotationPresent(InputEvent.class)) {
									log.trace("<%s> is InputEvent.", className);
									inputEventNames.add(className);
									added = true;
								}
								
								if (cl.isAnnotationPresent(OutputEvent.class)) {
									log.trace("<%s> is OutputEvent.", className);
									outputEventNames.add(className);
									added = true;
								}
								
								if (!added) {
									log.debug("Class <%s> does not use InputEvent or OutputEvent annotation.", className);
								}
							}
						} catch (Exception e) {
							log.debug("Unable to load class: <%s>.", className);
							log.stack(e);
						}
					}
				}
			}
		} catch (Exception e) {
			log.debug("Unable to load events from package <%s>.", packageName);
			log.stack(e);
		}
	}

	@Override
	public Set<String> getInputEventNames() {
		// Hands out a copy, so callers cannot change the scanned set.
		return new HashSet<String>(inputEventNames);
	}

	@Override
	public Set<String> getOutputEventNames() {
		return new HashSet<String>(outputEventNames);
	}
}
