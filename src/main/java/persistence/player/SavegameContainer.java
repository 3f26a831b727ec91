/*
 * Snapshot of player progress mapped to XML by Simple XML. Each getter carries the same annotation
 * and name as the matching constructor parameter, which lets the library build this object through
 * that constructor when reading and take values from the getters when writing. The constructor
 * copies every collection into the container's own list or map, and null collections or an absent
 * coffee count leave empty collections or zero. The no-argument constructor gives the empty
 * progress that SavegameParser returns when no file can be used, and SIDContainer wraps one
 * category's SIDs the same way.
 */
package persistence.player;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;

public class SavegameContainer {

	/**
	 * Created empty here, so getters never return null even when the XML had no matching element.
	 */
	private final Collection<VisitedSector> visitedSectors = new ArrayList<VisitedSector>();
	private final Map<String, SIDContainer> sidContainers = new HashMap<String, SIDContainer>();
	private final Collection<Integer> signs = new ArrayList<Integer>();
	private final Collection<String> finishedScripts = new ArrayList<String>();
	private final Collection<String> collectedItems = new ArrayList<String>();

	// spawnpoint
	private final long spawnpoint;
	private final int spawnBX;
	private final int spawnBY;

	// collected money
	private final int collectedMoney;

	// umbrellaFound
	private final boolean umbrellaFound;

	// boomerangFound
	private final boolean boomerangFound;

	// number of coffees
	private final Integer numCoffees;

	// this class needs a default constructor
	public SavegameContainer() {
		// All scalars are zero or false, which SaveManager.hasSpawnpoint reads as no spawn and
		// which means no money or items.
		spawnpoint = 0;
		spawnBX = 0;
		spawnBY = 0;
		collectedMoney = 0;
		umbrellaFound = false;
		boomerangFound = false;
		numCoffees = 0;
	}

	/**
	 * Only visitedSectors, sidContainers and numCoffees are marked not required; signs,
	 * finishedScripts, collectedItems and the other attributes use Simple XML's default of
	 * required, so a file lacking one fails to read.
	 */
	public SavegameContainer(
			@ElementList(name = "visitedSectors", required = false) Collection<VisitedSector> vs,
			@ElementMap(name = "sidContainers", required = false) Map<String, SIDContainer> sidContainers,
			@ElementList(name = "signs") Collection<Integer> signs,
			@Attribute(name = "spawnpoint") long spawnpoint,
			@Attribute(name = "spawnBX") int spawnBX,
			@Attribute(name = "spawnBY") int spawnBY,
			@Attribute(name = "collectedMoney") int collectedMoney,
			@Attribute(name = "boomerangFound") boolean boomerangFound,
			@Attribute(name = "umbrellaFound") boolean umbrellaFound,
			@ElementList(name = "finishedScripts") Collection<String> finishedScripts,
			@ElementList(name = "collectedItems") Collection<String> collectedItems,
			@Attribute(name = "numCoffees", required = false) Integer numCoffees) {
		// copy data (avoid some potential hassles for the user of this
		// container)
		if (vs != null)
			visitedSectors.addAll(vs);
		if (sidContainers != null)
			this.sidContainers.putAll(sidContainers);
		// The null checks still matter for direct callers and for optional entries the library
		// passes as null.
		if (signs != null)
			this.signs.addAll(signs);
		if (finishedScripts != null)
			this.finishedScripts.addAll(finishedScripts);
		if (collectedItems != null)
			this.collectedItems.addAll(collectedItems);
		// savegames without a coffee count default to zero
		if (numCoffees == null) {
			this.numCoffees = 0;
		} else {
			this.numCoffees = numCoffees;
		}

		this.spawnpoint = spawnpoint;
		this.spawnBX = spawnBX;
		this.spawnBY = spawnBY;
		this.collectedMoney = collectedMoney;
		this.boomerangFound = boomerangFound;
		this.umbrellaFound = umbrellaFound;
	}

	@ElementList(name = "visitedSectors", required = false)
	public Collection<VisitedSector> getVisitedSectors() {
		return visitedSectors;
	}

	@ElementMap(name = "sidContainers", required = false)
	public Map<String, SIDContainer> getSIDContainers() {
		return sidContainers;
	}

	@ElementList(name = "signs")
	public Collection<Integer> getSigns() {
		return signs;
	}

	@Attribute(name = "spawnpoint")
	public long getSpawnpoint() {
		return spawnpoint;
	}

	@Attribute(name = "spawnBX")
	public int getSpawnBX() {
		return spawnBX;
	}

	@Attribute(name = "spawnBY")
	public int getSpawnBY() {
		return spawnBY;
	}

	@Attribute(name = "collectedMoney")
	public int getCollectedMoney() {
		return collectedMoney;
	}

	@ElementList(name = "finishedScripts")
	public Collection<String> getFinishedScripts() {
		return finishedScripts;
	}

	@ElementList(name = "collectedItems")
	public Collection<String> getItems() {
		return collectedItems;
	}

	@Attribute(name = "boomerangFound")
	public boolean isBoomerangFound() {
		return boomerangFound;
	}

	@Attribute(name = "umbrellaFound")
	public boolean isUmbrellaFound() {
		return umbrellaFound;
	}

	@Attribute(name = "numCoffees", required = false)
	public Integer getNumCoffees() {
		// Boxed Integer so the optional attribute can be absent; the constructor turns null into
		// 0.
		return numCoffees;
	}

	/**
	 * Holds the SIDs of one category, keyed in the outer map by the category name.
	 */
	public static class SIDContainer {
		private final Collection<Long> sids = new ArrayList<Long>();

		public SIDContainer(
				@ElementList(name = "sids") Collection<Long> sids) {
			// Copies the given SIDs into the container's own list.
			this.sids.addAll(sids);
		}

		public SIDContainer() {

		}

		@ElementList(name = "sids")
		public Collection<Long> getSIDs() {
			return sids;
		}
	}
}
