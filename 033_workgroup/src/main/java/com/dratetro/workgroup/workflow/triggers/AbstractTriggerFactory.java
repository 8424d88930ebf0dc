/*
 * Keeps one shared registry of triggers keyed by arbitrary objects, while subclasses supply a
 * factory method that builds triggers by definition name; lookup, add and remove each lock the
 * same static map, so threads see consistent contents.
 */
package com.dratetro.workgroup.workflow.triggers;

import com.dratetro.workgroup.workflow.common.AbstractFactory;

import java.util.HashMap;
import java.util.logging.Logger;

public abstract class AbstractTriggerFactory extends AbstractFactory {
	private static final Logger s_logger = Logger.getLogger(AbstractTriggerFactory.class.getPackage().getName());
	private static transient HashMap<Object, AbstractTrigger> s_existingTriggers = new HashMap<Object, AbstractTrigger>();
	
	public abstract AbstractTrigger makeTrigger(String triggerDefinitionName);

	/**
	 * Yields null when the key is absent, after logging every registered key to help spot
	 * mismatches; any exception thrown during lookup or logging also ends as null.
	 */
	public static AbstractTrigger getExistingTrigger(Object key) {
		synchronized (s_existingTriggers) {
			try {
				s_logger.info("Gettinging [" + key + "] to TriggerFactory...");
				AbstractTrigger trigger = s_existingTriggers.get(key);
				if (trigger == null) {
					s_logger.info("Trigger Key [" + key + "] not found.");
					for(Object k: s_existingTriggers.keySet()) {
						s_logger.info("  Trigger key: " + k);
					}
				}
				return trigger;
			} catch (Throwable throwable) {
			}
			return null;
		}
	}

	public static void addExistingTrigger(Object key, AbstractTrigger trigger) {
		synchronized (s_existingTriggers) {
			s_logger.info("Adding [" + key + "] to TriggerFactory...");
			// An equal key replaces the trigger already stored.
			s_existingTriggers.put(key, trigger);
		}
	}

	public static void removeExistingTrigger(Object key) {
		synchronized (s_existingTriggers) {
			s_logger.info("Removing [" + key + "] to TriggerFactory...");
			// Removing an absent key does nothing.
			s_existingTriggers.remove(key);
		}
	}
}
