/*
 * Keeps static caches of libGDX textures: single textures keyed by path, and two texture atlases
 * loaded together behind a flag. load creates a texture on first request and returns the cached
 * one afterwards, and unload disposes them all and empties the cache. loadAtlases must run before
 * loadPacked or getEntityAtlas can return anything. unloadAtlases disposes and nulls both atlases
 * and clears the flag, so the next loadAtlases reads them again.
 */
package utils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import debug.DSM;

import java.util.HashMap;
import java.util.Map;

public class TextureLoader {

	static private TextureAtlas atlasEntities;
	static private TextureAtlas atlasMinimap;
	static private boolean atlasesLoaded = false;
	
	static private Map<String, Texture> repoT = new HashMap<String, Texture>();
	
	public static void unload() {
		// single textures
		for (Texture t : repoT.values()) {
			t.dispose();
		}
		repoT.clear();
	}
	
	public static Texture load(String path) {
		Texture tex;
		// A path already in the cache returns the same Texture object, so every caller shares one
		// instance, which unload disposes.
		if (repoT.containsKey(path)) {
			tex = repoT.get(path);
		} else {
			FileHandle fh = FileUtils.internal(path);
			// Textures are created as RGBA8888 without mipmaps.
			tex = new Texture(fh, Pixmap.Format.RGBA8888, false);
			repoT.put(path, tex);
		}
		
		return tex;
	}
	
	public static TextureRegion loadPacked(String atlasName, String regionName) {
		TextureAtlas atlas = null;
		// Only the names "entities" and "minimap" select an atlas. Any other name, or a call while
		// the atlas field is null before loadAtlases or after unloadAtlases, leaves atlas null and
		// throws.
		if (atlasName.equals("entities"))
			atlas = TextureLoader.atlasEntities;
		else if (atlasName.equals("minimap"))
			atlas = TextureLoader.atlasMinimap;
		
		if (atlas == null) {
			throw new RuntimeException();
		}
		
		return atlas.findRegion(regionName);
	}
	
	public static void reloadAtlases(IActionResolver ar) {
		// Unloading first clears atlasesLoaded; otherwise loadAtlases would see the flag still set
		// and skip reading the files.
		unloadAtlases();
		loadAtlases(ar);
	}
	
	public static void loadAtlases(IActionResolver ar) {
		if (atlasesLoaded == false) {

			// When the debug setting asks for packing, the resolver packs three source folders
			// before the two atlas files are read.
			if (DSM.isPackTextures()) {
				ar.packTextures("entities");
				ar.packTextures("minimap");
				ar.packTextures("menu");
			}

			atlasEntities = new TextureAtlas(FileUtils.internal("entities/" + "entities" + ".atlas"));
			atlasMinimap = new TextureAtlas(FileUtils.internal("minimap/" + "minimap" + ".atlas"));
			
			atlasesLoaded = true;
		}
	}
	
	public static void unloadAtlases() {
		if (atlasesLoaded == true) {
			atlasEntities.dispose();
			atlasEntities = null;

			atlasMinimap.dispose();
			atlasMinimap = null;
			
			atlasesLoaded = false;
		}
	}
	
	public static TextureAtlas getEntityAtlas() {
		return atlasEntities;
	}
}
