/*
 * Command base that also carries the Uuid of its target entity, keeps it across serialization, and
 * appends it to the inherited toString details.
 */
package com.dratetro.workgroup.remoting.command;

import net.jini.id.Uuid;

@SuppressWarnings("javadoc")
public abstract class AbstractIdentifiableCommand <T> extends AbstractCommand<T> {
	private static final long serialVersionUID = 256L;
	
	private final Uuid m_entityID;

	public AbstractIdentifiableCommand(ICommandOptions commandOptions, Uuid entityID) {
		super(commandOptions);
		m_entityID = entityID;
	}

	public Uuid getEntityID() {
		return m_entityID;
	}

	@Override
	protected String toStringDetails() {
		return super.toStringDetails() + ",entityID=" + m_entityID; 
	}
}
