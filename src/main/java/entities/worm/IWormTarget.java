package entities.worm;

/**
 * Fixture user data that the worm's mouth can bite.
 */
public interface IWormTarget {
	/**
	 * The biting worm is passed in, so the target can react to which worm hurt it.
	 */
	void hurt(Worm worm);
}
