/*
 * Builds and serves the static table of world sectors, each covering a rectangle of x,y cells. In
 * desktop external-file mode, generate rebuilds the sector list from the sector folders, fills
 * each sector from its folder's entities and map info, and writes the result to the sectorData
 * file. In other modes it reads that prebuilt file. In both cases it then indexes each sector
 * under every cell it covers. The lookup, list and removal methods all read this state, so
 * generate must run first.
 */
package world;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import debug.DSM;

import entities.Beamer;
import entities.BeamerConsole;
import entities.Diamond;
import entities.Entity;
import entities.Riddle;
import entities.SignGate;
import entities.SkyElevatorBasket;
import entities.SkyElevatorMain;
import entities.spawn.SectorChanger;
import entities.spawn.SectorLeaver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import persistence.sectors.EntityParser;
import persistence.sectors.MapInfo;
import persistence.sectors.MapInfoParser;

import utils.FileUtils;
import utils.IActionResolver;

public class World {
	
	/**
	 * sdc holds the sector list, and sectorMap indexes the same SectorData objects by x and then
	 * y, with one entry per covered cell.
	 */
	private static SectorDataContainer sdc;
	private static Map<Integer, Map<Integer, SectorData>> sectorMap = new HashMap<Integer, Map<Integer,SectorData>>();
	
	public static void generate(IActionResolver ar) {
		// Clearing here lets generate run again without keeping cells from an earlier call.
		sectorMap.clear();
		sdc = new SectorDataContainer();
		
		if (DSM.isLoadExternalFile() && Gdx.app.getType() == Application.ApplicationType.Desktop) {

			// rebuild the world data from the sector folders

			FileHandle fh = FileUtils.internal("sectors/");
			FileHandle[] files = fh.list();
			
			for (FileHandle f : files) {
				if (f.isDirectory()) {
					String n = f.name();
					// The first character of the folder name is dropped and the rest is split as
					// x_y_w_h, the format getFoldername produces. Names that do not give exactly
					// four parts are skipped, and a non-numeric part makes Integer.valueOf throw.
					n = n.substring(1);
					String[] parts = n.split("_");
					
					if (parts.length == 4) {
						int x = Integer.valueOf(parts[0]);
						int y = Integer.valueOf(parts[1]);
						int w = Integer.valueOf(parts[2]);
						int h = Integer.valueOf(parts[3]);
						
						SectorData sd = new SectorData(x, y, w, h);
						sdc.sectors.add(sd);
					}
				}
			}
			// Each new sector is filled from its folder before the container is written out.
			extractSectorData(ar);
			
			// create data files
			SectorDataSerializer sds = new SectorDataSerializer();
			// The file is written under the absolute sector path, while the else branch reads
			// sectors/sectorData as an internal file.
			FileHandle fhSDS = Gdx.files.absolute(DSM.getAbsoluteSectorPath() + "/" + "sectorData");
			sds.write(ar, sdc, fhSDS);
		}
		else {
			SectorDataParser sdp = new SectorDataParser();
			FileHandle fhSDP = Gdx.files.internal("sectors/sectorData");
			sdc = sdp.read(ar, fhSDP);
			// A parse failure falls back to an empty container, which leaves the world with no
			// sectors.
			if (sdc == null) {
				sdc = new SectorDataContainer();
			}
		}

		// sdc is empty here if the data file could not be parsed.
		for (SectorData sd : sdc.sectors) {
			// A sector at x 2, y 5 with w 2 and h 1 is stored under cells (2,5) and (3,5).
			for (int i = sd.x; i < sd.x + sd.w; i++) {
				for (int j = sd.y; j < sd.y + sd.h; j++) {
					if (!sectorMap.containsKey(i)) {
						sectorMap.put(i, new HashMap<Integer, SectorData>());
					}
					// For overlapping sectors the clashing cell is printed. The assert then fails
					// when assertions are enabled; otherwise the later sector replaces the earlier
					// one in that cell.
					if (sectorMap.get(i).containsKey(j)) {
						System.out.println(i + " " + j);
					}
					assert(!sectorMap.get(i).containsKey(j));
					sectorMap.get(i).put(j, sd);
				}
			}
		}
	}
	
	/**
	 * Sorts every entity in a sector folder into the typed fields of its SectorData. List types
	 * accumulate, single-value types keep the last one found, and any other type is only counted.
	 */
	private static void extractSectorData(IActionResolver ar) {
		for (SectorData sd : sdc.sectors) {

			EntityParser ep = new EntityParser();
			List<Entity.EntityData> led = ep.read(sd.getFoldername());
			for (Entity.EntityData ed : led) {
				if (ed instanceof SectorChanger.SectorChangerData) {
					sd.sectorChangers.add((SectorChanger.SectorChangerData) ed);
				} else if (ed instanceof SectorLeaver.SectorLeaverData) {
					sd.sectorLeavers.add((SectorLeaver.SectorLeaverData) ed);
				} else if (ed instanceof Diamond.DiamondData) {
					sd.diamonds.add((Diamond.DiamondData) ed);
				} else if (ed instanceof BeamerConsole.BeamerConsoleData) {
					sd.beamerConsole = (BeamerConsole.BeamerConsoleData) ed;
				} else if (ed instanceof Beamer.BeamerData) {
					sd.beamer = (Beamer.BeamerData) ed;
				} else if (ed instanceof SkyElevatorMain.SkyElevatorMainData) {
					sd.skyElevatorMainData = (SkyElevatorMain.SkyElevatorMainData) ed;
				} else if (ed instanceof SkyElevatorBasket.SkyElevatorBasketData) {
					sd.skyElevatorBasketData = (SkyElevatorBasket.SkyElevatorBasketData) ed;
				} else if (ed instanceof SignGate.SignGateData) {
					sd.signGate = (SignGate.SignGateData) ed;
				} else if (ed instanceof Riddle.RiddleData) {
					sd.riddles.add((Riddle.RiddleData) ed);
				}
			}
			
			// The map info comes from the same folder, read through an XML reader supplied by the
			// resolver.
			MapInfoParser mp = new MapInfoParser(ar.createXMLReader());
			mp.read(sd.getFoldername());
			sd.mapInfo = mp.getInfo();

			// numEntities counts every parsed entity, including types not stored above, and
			// removeEmptySectors relies on it.
			sd.numEntities = led.size();
		}
	}

	public static SectorData getSectorData(int x, int y) {
		// Callers must check sectorExists first. With assertions off, a missing x makes
		// sectorMap.get(x) null, and the call throws NullPointerException.
		assert sectorMap.containsKey(x);
		assert sectorMap.get(x).containsKey(y);
		assert sectorMap.get(x).get(y) != null;
		return sectorMap.get(x).get(y);
	}

	public static boolean sectorExists(int x, int y) {
		return sectorMap.containsKey(x) && sectorMap.get(x).containsKey(y) &&
				sectorMap.get(x).get(y) != null;
	}

	public static List<SectorData> getSectorList() {
		return sdc.sectors;
	}
	
	public static void removeEmptySectors() {
		// Iterator.remove keeps the loop valid while sectors are dropped from the list.
		Iterator<SectorData> it = sdc.sectors.iterator();
		while (it.hasNext()) {
			SectorData sd = it.next();
			if (sd.numEntities == 0) {
				it.remove();
				for (int x = sd.x; x < sd.x + sd.w; x++) {
					for (int y = sd.y; y < sd.y + sd.h; y++) {
						// Only the inner entries are removed and the outer x maps stay, possibly
						// empty, which sectorExists handles through its containsKey checks.
						sectorMap.get(x).remove(y);
					}
				}
				
				// The sector's folder on disk is deleted permanently, and the sectorData file is
				// not rewritten here.
				FileHandle fh = Gdx.files.absolute(DSM.getAbsoluteSectorPath() + sd.getFoldername());
				fh.deleteDirectory();
			}
		}
	}
	
	/**
	 * One sector's data as stored in XML: its entity data grouped by type, its map info, its cell
	 * rectangle and its entity count.
	 */
	public static class SectorData {
		@ElementList
		public List<SectorChanger.SectorChangerData> sectorChangers = new LinkedList<SectorChanger.SectorChangerData>();
		@ElementList
		public List<SectorLeaver.SectorLeaverData> sectorLeavers = new LinkedList<SectorLeaver.SectorLeaverData>();
		@ElementList
		public List<Diamond.DiamondData> diamonds = new LinkedList<Diamond.DiamondData>();
		@ElementList
		public List<Riddle.RiddleData> riddles = new LinkedList<Riddle.RiddleData>();
		@Element(required = false)
		public BeamerConsole.BeamerConsoleData beamerConsole;
		@Element(required = false)
		public Beamer.BeamerData beamer;
		@Element(required = false)
		public SkyElevatorMain.SkyElevatorMainData skyElevatorMainData;
		@Element(required = false)
		public SkyElevatorBasket.SkyElevatorBasketData skyElevatorBasketData;
		@Element(required = false)
		public SignGate.SignGateData signGate;
		
		@Element
		public MapInfo mapInfo;
		
		@Attribute
		public final int x;
		@Attribute
		public final int y;
		@Attribute
		public final int w;
		@Attribute
		public final int h;
		@Attribute
		public int numEntities;
		
		public SectorData(@Attribute(name="x") int x, @Attribute(name="y") int y, @Attribute(name="w") int w, @Attribute(name="h") int h) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}
		
		public String getFoldername() {
			// x and y are padded to three digits but w and h are not, so x 2, y 15, w 1, h 1 gives
			// s002_015_1_1.
			return 's' + String.format("%03d", x) + '_' + String.format("%03d", y) + '_' + w + '_' + h; 
		}
	}
}
