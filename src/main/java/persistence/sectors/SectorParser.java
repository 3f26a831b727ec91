/*
 * Loads a whole sector by folder name. It reads the map first, then the entities, camera data and
 * background, each from its own file in that folder, and returns them together. createMap runs
 * right after mp.read because MapParser keeps its parsed state in fields that the next read would
 * replace. The entity list may be null, since EntityParser returns null on failure.
 */
package persistence.sectors;

import entities.Entity;

import java.util.List;

import map.Map;

import world.World;

public class SectorParser {
	private final MapParser mp;
	private final EntityParser ep;
	private final CameraParser cp;
	private final BGParser bp;
	
	public SectorParser(MapParser mp, EntityParser ep, CameraParser cp, BGParser bp) {
		this.mp = mp;
		this.ep = ep;
		this.cp = cp;
		this.bp = bp;
	}
	
	public SectorParseResult parse(World.SectorData sectorData) {
		mp.read(sectorData.getFoldername());

		Map map = mp.createMap(sectorData);

		List<Entity.EntityData> entities = ep.read(sectorData.getFoldername());
		CameraContainer cc = cp.read(sectorData.getFoldername());
		BGContainer bgc = bp.read(sectorData.getFoldername());
		return new SectorParseResult(map, entities, cc, bgc);
	}
	
	/**
	 * As a non-static inner class, each result keeps a reference to the SectorParser that built
	 * it; its four fields are public and final.
	 */
	public class SectorParseResult {
		public final Map m;
		public final List<Entity.EntityData> ed;
		public final CameraContainer cc;
		public final BGContainer bgc;
		
		private SectorParseResult(Map m, List<Entity.EntityData> ed, CameraContainer cc, BGContainer bgc) {
			this.m = m;
			this.ed = ed;
			this.cc = cc;
			this.bgc = bgc;
		}
	}
}
