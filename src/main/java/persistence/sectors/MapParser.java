/*
 * Builds a tile grid from a sector's m.xml. startElement takes the level's initialScript, music
 * and dark attributes, and endElement turns each layer's text, one line per row, into tile values.
 * The tiles element must come before stone, set and the backdrops, because it creates the grid
 * those layers index into. createMap should follow read, since it hands the current fields to the
 * Map constructor.
 */
package persistence.sectors;

import java.lang.reflect.Array;

import map.Map;
import map.Tile;

import world.World;

import xml.IAttributesWrapper;
import xml.IXMLReader;

public class MapParser extends AbstractMapParser {
	/**
	 * These are the defaults when level lacks an attribute. startDocument resets only dark, so
	 * initialScript and music keep values from an earlier read when the parser is reused.
	 */
	private String initialScript = "";
	private String music = "";
	private boolean dark = false;

	private int width;
	private int height;
	/**
	 * width and height belong to the last layer parsed; every layer recomputes them from its own
	 * text. The grid is indexed tiles[x][y], with y counted from the bottom row.
	 */
	private Tile[][] tiles;

	public MapParser(IXMLReader reader) {
		super(reader);
	}

	public void endElement(String uri, String localName, String name) {
		super.endElement(uri, localName, name);
		
		if (name.equalsIgnoreCase("tiles")) {
			// One digit per tile giving its solidity; this creates the tile grid
			String content = builder.toString();
			content = content.trim();
			// Width comes from the first line, so every row needs at least that many characters,
			// or charAt and substring throw.
			String[] tmp = content.split("\n");
			String[] rows = new String[tmp.length];

			height = rows.length;
			width = rows.length > 0 ? tmp[0].length() : 0;
			int[] dimensions = {width, height};
			// Array.newInstance with {width, height} allocates a width-by-height grid of nulls,
			// indexed column first.
			tiles = (Tile[][]) Array.newInstance(Tile.class, dimensions);

			// Trimming each row strips per-line indentation, so the layer text may be indented
			// inside its element.
			for (int j = 0; j < height; j++) {
				rows[j] = tmp[j].trim();
			}

			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					char c = rows[j].charAt(i);

					String solid = Character.toString(c);

					// Text row j counts from the top while y counts from the bottom: with height 3
					// the first line fills y = 2 and the last fills y = 0. The remaining
					// constructor arguments are passed as zero.
					tiles[i][height - 1 - j] = new Tile(i, height - 1 - j, Integer.parseInt(solid), 0, 0, 0, 0, 0, 0, 0, 0);
				}

			}

			// builder is cleared only after a recognised layer. Whitespace between layers builds
			// up until the next one, where trim() removes it.
			builder.setLength(0);
		} else if (name.equalsIgnoreCase("stone")) {
			String content = builder.toString();
			content = content.trim();
			String[] tmp = content.split("\n");
			String[] rows = new String[tmp.length];

			height = rows.length;
			width = rows.length > 0 ? tmp[0].length() : 0;

			for (int j = 0; j < height; j++) {
				rows[j] = tmp[j].trim();
			}

			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {

					// One character per cell, parsed with Integer.valueOf; a non-digit throws
					// NumberFormatException.
					String ts = rows[j].substring(i, i + 1);

					// The null check skips cells the tiles layer did not create. The grid still
					// has to be at least this layer's size, or the indexing throws.
					if (tiles[i][height - 1 - j] != null)
						tiles[i][height - 1 - j].stone = Integer.valueOf(ts);
				}
			}

			builder.setLength(0);
		} else if (name.equalsIgnoreCase("set")) {
			String content = builder.toString();
			content = content.trim();
			String[] tmp = content.split("\n");
			String[] rows = new String[tmp.length];

			height = rows.length;
			// Each cell takes two characters, tileset then variation, so a 10-character line gives
			// width 5. For example, "31" at column 0 sets tileset 3 and variation 1.
			width = rows.length > 0 ? tmp[0].length() / 2 : 0;

			for (int j = 0; j < height; j++) {
				rows[j] = tmp[j].trim();
			}

			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {

					String ts = rows[j].substring(i * 2, i * 2 + 1);
					String variation = rows[j].substring(i * 2 + 1, i * 2 + 2);

					if (tiles[i][height - 1 - j] != null) {
						tiles[i][height - 1 - j].tileset = Integer.valueOf(ts);
						tiles[i][height - 1 - j].variation = Integer.valueOf(variation);
					}
				}
			}

			builder.setLength(0);
		} else if (name.equalsIgnoreCase("backdrop1")) {
			String content = builder.toString();
			content = content.trim();
			String[] tmp = content.split("\n");
			String[] rows = new String[tmp.length];

			height = rows.length;
			width = rows.length > 0 ? tmp[0].length() : 0;

			for (int j = 0; j < height; j++) {
				rows[j] = tmp[j].trim();
			}

			// backdrop1 through backdrop4 repeat the stone parsing, and each writes one digit per
			// cell into its own field.
			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {

					String ts = rows[j].substring(i, i + 1);

					if (tiles[i][height - 1 - j] != null)
						tiles[i][height - 1 - j].backdrop1 = Integer.valueOf(ts);
				}
			}

			builder.setLength(0);
		} else if (name.equalsIgnoreCase("backdrop2")) {
			String content = builder.toString();
			content = content.trim();
			String[] tmp = content.split("\n");
			String[] rows = new String[tmp.length];

			height = rows.length;
			width = rows.length > 0 ? tmp[0].length() : 0;

			for (int j = 0; j < height; j++) {
				rows[j] = tmp[j].trim();
			}

			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {

					String ts = rows[j].substring(i, i + 1);

					if (tiles[i][height - 1 - j] != null)
						tiles[i][height - 1 - j].backdrop2 = Integer.valueOf(ts);
				}
			}

			builder.setLength(0);
		} else if (name.equalsIgnoreCase("backdrop3")) {
			String content = builder.toString();
			content = content.trim();
			String[] tmp = content.split("\n");
			String[] rows = new String[tmp.length];

			height = rows.length;
			width = rows.length > 0 ? tmp[0].length() : 0;

			for (int j = 0; j < height; j++) {
				rows[j] = tmp[j].trim();
			}

			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {

					String ts = rows[j].substring(i, i + 1);

					if (tiles[i][height - 1 - j] != null)
						tiles[i][height - 1 - j].backdrop3 = Integer.valueOf(ts);
				}
			}

			builder.setLength(0);
		} else if (name.equalsIgnoreCase("backdrop4")) {
			String content = builder.toString();
			content = content.trim();
			String[] tmp = content.split("\n");
			String[] rows = new String[tmp.length];

			height = rows.length;
			width = rows.length > 0 ? tmp[0].length() : 0;

			for (int j = 0; j < height; j++) {
				rows[j] = tmp[j].trim();
			}

			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {

					String ts = rows[j].substring(i, i + 1);

					if (tiles[i][height - 1 - j] != null)
						tiles[i][height - 1 - j].backdrop4 = Integer.valueOf(ts);
				}
			}

			builder.setLength(0);
		}
	}

	public Map createMap(World.SectorData sectorData) {
		// Uses whatever the last read left in the fields; before any read, tiles is still null.
		return new Map(sectorData, tiles, initialScript, music, dark);
	}

	public void startElement(String namespaceURI, String localName, String name, IAttributesWrapper atts) {
		// Only the level element supplies these attributes, and an absent attribute keeps the
		// current value.
		if (name.equalsIgnoreCase("level")) {
			String initialScriptValue = atts.getValue("initialScript");
			if (initialScriptValue != null)
				initialScript = initialScriptValue;

			String musicValue = atts.getValue("music");
			if (musicValue != null)
				music = musicValue;
			
			String darkValue = atts.getValue("dark");
			if (darkValue != null)
				dark = Boolean.valueOf(darkValue);
		}
	}

	@Override
	public void startDocument() {
		super.startDocument();
		// A placeholder grid of one empty column replaces any previous map, so a document without
		// a tiles element never hands back tiles from an earlier read.
		height = 1;
		width = 1;
		tiles = new Tile[][] {new Tile[0]};
		dark = false;
	}

}
