/*
 * Contract for actors that can act on action tokens offered nearby.
 */
package entities;

public interface IActor {

	interface IActionToken {
		boolean canBeActedOn(IActor actor);
	}

	void addActionToken(IActionToken token);

	void removeActionToken(IActionToken token);

	boolean canAct();

	boolean isDead();
}
