/*
 * Thin libGDX BSpline subclass whose constructor hands every argument to the parent unchanged.
 */
package utils;

import com.badlogic.gdx.math.Vector;

public class BSpline<T extends Vector<T>> extends com.badlogic.gdx.math.BSpline<T> {
	public BSpline(T[] controlPoints, int degree, boolean continuous) {
		super(controlPoints, degree, continuous);
	}
}
