package persistence.player;

import org.simpleframework.xml.Attribute;

/**
 * Sector coordinates of a visited sector, stored in the savegame.
 */
public class VisitedSector {
	@Attribute(name = "x")
	public final int x;
	@Attribute(name = "y")
	public final int y;

	/**
	 * The parameters repeat the attribute names so Simple XML can fill the final fields.
	 */
	public VisitedSector(@Attribute(name = "x") int x, @Attribute(name = "y") int y) {
		this.x = x;
		this.y = y;
	}
}
