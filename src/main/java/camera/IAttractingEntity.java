package camera;

import java.util.List;

/**
 * An entity whose attractors are registered with the camera when it is assembled.
 */
public interface IAttractingEntity {
	/**
	 * The list is read when the entity is assembled.
	 */
	List<IAttractor> getAttractors();
}
