package com.dratetro.workgroup.abplugins.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.common.Instant;

/**
 * A reservation of a folder by a user until an expiration date (null: no expiration). Two
 * reservations are equal when they are held by the same user until the same date.
 */
public class ContainerReservation {

	private final UserNode reserver;
	private final Instant expirationDate;

	public ContainerReservation(UserNode reserver, Instant expirationDate) {
		this.reserver = reserver;
		this.expirationDate = expirationDate;
	}

	public UserNode getReserver() {
		return reserver;
	}

	public String getUserName() throws CommandFailedException {
		return reserver.getName();
	}

	public Instant getExpirationDate() {
		return expirationDate;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ContainerReservation))
			return false;
		ContainerReservation r = (ContainerReservation) o;
		return reserver.equals(r.reserver)
				&& (expirationDate == null ? r.expirationDate == null : expirationDate.equals(r.expirationDate));
	}

	@Override
	public int hashCode() {
		return reserver.hashCode();
	}

	@Override
	public String toString() {
		return reserver + " until " + expirationDate;
	}
}
