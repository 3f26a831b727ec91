/*
 * Builds a moving cloud line directly from its data and queues it with the entity manager, with no
 * other registration.
 */
package entities.factories;

import entities.EntityManager;
import entities.MovingCloudLine;

import servicelocator.SL;

public class MovingCloudLineFactory {

	public MovingCloudLine create(MovingCloudLine.MovingCloudLineData d) {
		MovingCloudLine e = new MovingCloudLine(d);
		SL.get(EntityManager.class).addDeferred(e);
		return e;
	}
}
