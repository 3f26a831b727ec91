/*
 * Holds the camera attractors and pushers that Simple XML maps to and from the sector's camera
 * file.
 */
package persistence.sectors;

import camera.Attractor;
import camera.Pusher;

import java.util.ArrayList;
import java.util.Collection;

import org.simpleframework.xml.ElementList;

/**
 * XML shape of a sector's c.xml. A missing list reads as an empty one.
 */
public class CameraContainer {
	@ElementList(name = "attractors", required = false)
	private final Collection<Attractor> attractors = new ArrayList<Attractor>();
	@ElementList(name = "pushers", required = false)
	private final Collection<Pusher> pushers = new ArrayList<Pusher>();

	public CameraContainer(@ElementList(name = "attractors", required = false) Collection<Attractor> attractors,
			@ElementList(name = "pushers", required = false) Collection<Pusher> pushers) {
		// Simple passes null for an absent optional list, so these checks leave the collection
		// empty instead of failing.
		if (attractors != null)
			this.attractors.addAll(attractors);
		if (pushers != null)
			this.pushers.addAll(pushers);
	}

	/**
	 * Returns the live collection, so changes made by the caller affect what is written back.
	 */
	public Collection<Attractor> getAttractors() {
		return attractors;
	}

	public Collection<Pusher> getPushers() {
		return pushers;
	}
}
