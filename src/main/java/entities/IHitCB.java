/*
 * Callback for things that can be hit at a position with a strength.
 */
package entities;

import com.badlogic.gdx.math.Vector2;

public interface IHitCB {
	public void hit(Vector2 position, float strength);
	public boolean canBeHit();
	public Entity<?> getEntity();
}
