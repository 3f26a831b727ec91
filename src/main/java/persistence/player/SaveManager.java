/*
 * Holds one player's progress for one save slot in static fields: visited sectors, object SIDs
 * grouped under category names (beamers, gates, diamonds, per-type keys and so on), signs, items,
 * finished scripts, money, coffees, two item flags and the spawn position. setup must run once
 * before anything else; it stores the slot and resolver and calls load, which fills the state from
 * a SavegameContainer read by SavegameParser. Game code changes state through the add and set
 * methods and queries it through the is and get methods. save copies the state into a new
 * container and hands it to SavegameSerializer, and DSM can switch loading or saving off.
 */
package persistence.player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import debug.DSM;

import entities.Diamond;
import entities.Key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import utils.IActionResolver;

public class SaveManager {

	private static IActionResolver ar;
	private static boolean boomerangFound;
	private static boolean umbrellaFound;

	/**
	 * Stays -1 until setup assigns the chosen slot.
	 */
	private static int slot = -1;
	private static boolean setUp = false;

	// last spawnpoint
	private static long spawnpoint = 0;
	/**
	 * Together with spawnpoint these form the spawn; all three zero is what hasSpawnpoint reads as
	 * no spawn recorded.
	 */
	private static int spawnBX = 0;
	private static int spawnBY = 0;

	// number of coffees
	private static int numCoffees = 0;
	
	// already visited sectors
	private static final Map<Integer, VisitedSector> visitedSectorMap = new HashMap<Integer, VisitedSector>();
	/**
	 * Kept in step with visitedSectorMap by addVisitedSector: the list keeps insertion order and
	 * is what save writes, the map gives lookup by packed key.
	 */
	private static final List<VisitedSector> visitedSectors = new ArrayList<VisitedSector>();

	// already found / switched / ... stuff
	private static final Map<String, HashSet<Long>> sids = new HashMap<String, HashSet<Long>>();
	private static final Set<String> finishedScripts = new HashSet<String>();
	private static final Set<String> collectedItems = new HashSet<String>();
	private static int collectedMoney = 0;
	private static final Set<Integer> signs = new HashSet<Integer>();
	
	
	/**
	 * Packs a sector position into one int, e.g. (3, 7) gives 3007; keys stay distinct only while
	 * y is within 0..999, since (0, 1000) and (1, 0) both give 1000.
	 */
	private static int getSectorKey(int x, int y) {
		return x * 1000 + y;
	}

	/**
	 * For slot 2 this gives "sg2_v1.xml"; it asserts setUp even when the slot comes from a caller.
	 */
	private static String getSavegameFilename(int slot) {
		assert (setUp);
		return "sg" + Integer.toString(slot) + "_v1.xml";
	}

	// methods
	public static void setup(int slotNumber, IActionResolver ar) {
		// setup may run only once; it loads immediately so every query afterwards reflects the
		// slot's file or the empty default.
		assert (!setUp);
		SaveManager.ar = ar;
		slot = slotNumber;
		setUp = true;
		load();
	}

	public static void reload() {
		assert (setUp);
		load();
	}

	/**
	 * Creates the category's set on first use; because the category is a set, recording the same
	 * SID twice leaves one entry.
	 */
	private static <S extends Set<Long>>void add(long sid, String name) {
		assert (setUp);

		if (!sids.containsKey(name)) {
			sids.put(name, new HashSet<Long>());
		}

		if (!sids.get(name).contains(sid)) {
			sids.get(name).add(sid);
		}
	}

	/**
	 * Used to spend a key: the caller must first make sure the category holds at least one SID
	 * (canOpenKeyGate does this), otherwise the asserts fail or next() throws.
	 */
	private static void removeOne(String name) {
		assert (setUp);
		assert (sids.containsKey(name));
		assert (!sids.get(name).isEmpty());
		// remove one arbitrary element
		sids.get(name).remove(sids.get(name).iterator().next());
	}

	/**
	 * An unknown category counts as zero rather than failing.
	 */
	private static int getNum(String name) {
		assert (setUp);
		if (!sids.containsKey(name))
			return 0;
		return sids.get(name).size();
	}

	/**
	 * An unknown category means nothing in it is enabled.
	 */
	private static <E> boolean isEnabled(long sid, String name) {
		assert (setUp);
		if (!sids.containsKey(name))
			return false;
		return sids.get(name).contains(sid);
	}

	public static void addEnabledBeamer(long sid) {
		add(sid, "beamers");
	}

	public static void addSwitchedPullSwitch(long sid) {
		add(sid, "pullSwitches");
	}

	public static void addOpenedSignGate(long sid) {
		add(sid, "signGates");
	}

	public static void addOpenedSliverGate(long sid) {
		add(sid, "sliverGates");
	}

	public static void addCollectedItem(String name) {
		collectedItems.add(name);
	}

	/**
	 * Keys are stored under "keys" plus the type's name, so each key type is its own category and
	 * its size is the number of keys held.
	 */
	public static boolean canOpenKeyGate(Key.KeyData.Type type) {
		return getNum("keys" + type.toString()) > 0;
	}

	/**
	 * The key SID removed is an arbitrary one of that type, so afterwards isKeyCollected returns
	 * false for whichever SID was dropped.
	 */
	public static void addOpenedKeyGateAndRemoveKey(long keyGateSid,
			Key.KeyData.Type type) {
		add(keyGateSid, "keyGates");
		removeOne("keys" + type.toString());
	}

	/**
	 * The money worth is added on every call, independent of whether the diamond's SID was already
	 * recorded.
	 */
	public static void addCollectedDiamond(Diamond d) {
		add(d.getSID(), "diamonds");
		collectedMoney += d.getMoneyWorth();
	}

	public static void addCollectedKey(long sid, Key.KeyData.Type type) {
		add(sid, "keys" + type.toString());
	}

	public static void addSolvedRiddle(long sid) {
		add(sid, "riddles");
	}

	public static void addCollectedSign(int index) {
		signs.add(index);
	}

	public static void setBoomerangFound(boolean found) {
		boomerangFound = found;
	}

	public static void addFinishedScript(String name) {
		finishedScripts.add(name);
	}

	/**
	 * DSM.enableAllBeamers makes every beamer report enabled without changing the stored set.
	 */
	public static boolean isBeamerEnabled(long sid) {
		return isEnabled(sid, "beamers") || DSM.enableAllBeamers();
	}

	public static boolean isPullSwitchSwitched(long sid) {
		return isEnabled(sid, "pullSwitches");
	}

	public static boolean isDiamondCollected(long sid) {
		return isEnabled(sid, "diamonds");
	}

	public static boolean isItemCollected(String name) {
		return collectedItems.contains(name);
	}

	public static boolean isKeyCollected(long sid, Key.KeyData.Type type) {
		return isEnabled(sid, "keys" + type.toString());
	}

	public static boolean isSignCollected(int index) {
		return signs.contains(index);
	}

	public static boolean isKeyGateOpened(long sid) {
		return isEnabled(sid, "keyGates");
	}

	public static boolean isSignGateOpened(long sid) {
		return isEnabled(sid, "signGates");
	}

	public static boolean isSliverGateOpened(long sid) {
		return isEnabled(sid, "sliverGates");
	}

	public static boolean isRiddleSolved(long sid) {
		return isEnabled(sid, "riddles");
	}

	public static boolean isScriptFinished(String name) {
		return finishedScripts.contains(name);
	}

	public static boolean isBoomerangFound() {
		assert (setUp);
		return boomerangFound;
	}

	public static boolean isUmbrellaFound() {
		assert (setUp);
		return umbrellaFound;
	}

	public static int getNumKeys(Key.KeyData.Type type) {
		return getNum("keys" + type.toString());
	}

	public static int getMoney() {
		assert (setUp);
		return collectedMoney;
	}

	/**
	 * The count has no getter here; it only travels through load and save.
	 */
	public static void addCoffee() {
		numCoffees++;
	}

	/**
	 * Adds only positions not yet present, so the list holds each sector once.
	 */
	public static void addVisitedSector(int x, int y) {
		assert (setUp);
		final int key = getSectorKey(x, y);

		if (!visitedSectorMap.containsKey(key)) {
			VisitedSector vs = new VisitedSector(x, y);
			visitedSectors.add(vs);
			visitedSectorMap.put(key, vs);
		}
	}

	public static boolean isSectorVisited(int x, int y) {
		assert (setUp);
		return visitedSectorMap.containsKey(getSectorKey(x, y));
	}

	/**
	 * Sets all three spawn values together, overwriting the previous spawn.
	 */
	public static void setSpawn(int x, int y, long sp) {
		spawnBX = x;
		spawnBY = y;
		spawnpoint = sp;
	}

	public static boolean hasSpawnpoint() {
		assert (setUp);
		return spawnpoint != 0 || spawnBX != 0 || spawnBY != 0;
	}

	public static long getSpawnpoint() {
		assert (setUp);
		return spawnpoint;
	}

	public static int getSpawnSX() {
		return spawnBX;
	}

	public static int getSpawnSY() {
		return spawnBY;
	}

	/**
	 * Returns the live set, so caller changes alter the state that save writes.
	 */
	public static Set<Integer> getCollectedSigns() {
		assert (setUp);
		return signs;
	}
	
	public static Set<String> getCollectedItems() {
		assert (setUp);
		return collectedItems;
	}

	/**
	 * Collections are cleared first so a reload never mixes old and new progress; when DSM
	 * disables loading, only they are reset and the scalar fields keep their current values.
	 */
	public static void load() {
		assert (setUp);

		// reset all data
		visitedSectorMap.clear();
		visitedSectors.clear();
		sids.clear();
		signs.clear();
		finishedScripts.clear();
		collectedItems.clear();

		if (!DSM.isDisableLoading()) {
			SavegameParser sp = new SavegameParser();
			SavegameContainer sc = sp.read(ar.getExternalPrefix()
					+ getSavegameFilename(slot));

			// set data from loaded savegame
			for (VisitedSector vs : sc.getVisitedSectors()) {
				// Going through addVisitedSector rebuilds both the list and the map and drops
				// repeated positions.
				addVisitedSector(vs.x, vs.y);
			}
			Map<String, SavegameContainer.SIDContainer> tmp = sc
					.getSIDContainers();
			for (Entry<String, SavegameContainer.SIDContainer> t : tmp
					.entrySet()) {
				// Each category becomes a fresh HashSet so it can be changed and duplicate SIDs
				// from the file collapse.
				sids.put(t.getKey(), new HashSet<Long>(t.getValue().getSIDs()));
			}

			signs.addAll(sc.getSigns());
			collectedItems.addAll(sc.getItems());
			finishedScripts.addAll(sc.getFinishedScripts());

			spawnpoint = sc.getSpawnpoint();
			spawnBX = sc.getSpawnBX();
			spawnBY = sc.getSpawnBY();
			boomerangFound = sc.isBoomerangFound();
			umbrellaFound = sc.isUmbrellaFound();
			collectedMoney = sc.getCollectedMoney();
			numCoffees = sc.getNumCoffees();
		}
	}

	public static void save() {
		assert (setUp);

		if (!DSM.isDisableSaving()) {
			// Each category set is wrapped in a SIDContainer, the form the XML mapping expects.
			Map<String, SavegameContainer.SIDContainer> tmp = new HashMap<String, SavegameContainer.SIDContainer>();
			for (Entry<String, HashSet<Long>> s : sids.entrySet()) {
				tmp.put(s.getKey(),
						new SavegameContainer.SIDContainer(s.getValue()));
			}

			SavegameContainer sc = new SavegameContainer(visitedSectors, tmp,
					signs, spawnpoint, spawnBX, spawnBY, collectedMoney,
					boomerangFound, umbrellaFound, finishedScripts,
					collectedItems, numCoffees);

			SavegameSerializer ss = new SavegameSerializer(
					getSavegameFilename(slot), sc);
			ss.write(ar.getExternalPrefix());

		}
	}

	/**
	 * Uses the slot and resolver passed in, not the loaded ones, so it can check any slot without
	 * changing the current state.
	 */
	public static boolean slotEmpty(int slot, IActionResolver ar) {
		assert (setUp);
		String file = ar.getExternalPrefix() + "/"
				+ getSavegameFilename(slot);
		FileHandle fileHandle = Gdx.files.external(file);
		return !fileHandle.exists();
	}

	/**
	 * Only removes the file; the state in memory stays until load or reload runs.
	 */
	public static void deleteSlot(int slot, IActionResolver ar) {
		assert (setUp);
		String file = ar.getExternalPrefix() + "/"
				+ getSavegameFilename(slot);
		FileHandle fileHandle = Gdx.files.external(file);
		fileHandle.delete();
	}
}
