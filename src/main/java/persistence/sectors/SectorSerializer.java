package persistence.sectors;

import debug.DSM;

/**
 * Writes all parts of one sector into its folder below the absolute sector path.
 */
public class SectorSerializer {
	private final EntitySerializer es;
	private final MapSerializer ms;
	private final CameraSerializer cs;
	private final BGSerializer bs;

	public SectorSerializer(EntitySerializer es, MapSerializer ms, CameraSerializer cs, BGSerializer bs) {
		this.es = es;
		this.ms = ms;
		this.cs = cs;
		this.bs = bs;
	}

	public void serialize() {
		// The path is read once so all four parts go to the same folder.
		String path = DSM.getAbsoluteSectorPath();
		es.write(path);
		ms.write(path, true);
		cs.write(path);
		bs.write(path);
	}
}
