/*
 * Animated menu backdrop: a green background with one cloud strip, drawn over a map loaded from a
 * fixed sector and seen through its own camera. The constructor loads the map and fits the camera
 * to it; callers then call update and draw each frame and resize when the window changes.
 */
package menu;

import bg.BGGreen;
import bg.BGManager;
import bg.CloudStrip;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import map.Map;

import persistence.sectors.MapParser;

import utils.IActionResolver;

import world.World;

public class Background {
	private final BGManager bgManager = new BGManager();
	private final Camera camera = new Camera();
	private final Vector2 cameraPos = new Vector2(10,0);
	private final Map map;
	
	public Background(IActionResolver ar) {
		BGGreen bg1 = new BGGreen(-70f);
		bgManager.setBG(bg1);
		bg1.addCloudStrip(new CloudStrip.CloudStripData(11.f, 83.f, 63.f, 1.f));
		
		World.SectorData sd = new World.SectorData(10, 30, 1, 1);
		MapParser mp = new MapParser(ar.createXMLReader());
		mp.read(sd.getFoldername());
		map = mp.createMap(sd);
		
        
        // The region corners come from the loaded map's size, so the map must be read before the
        // camera is set up.
        camera.setRegion(new Vector2(0, map.getHeight()), new Vector2(map.getWidth(), 0));
        camera.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		camera.setCenter(cameraPos.x, cameraPos.y, true);
	}
	
	public void draw(SpriteBatch sb) {
		// The projection comes from this camera, so draw replaces whatever projection the batch
		// had before.
		sb.setProjectionMatrix(camera.getCombinedMatrix());
		bgManager.draw(sb, camera, map);
	}
	
	public void update(float dTime) {
		bgManager.update(dTime, camera, map);
		camera.update(dTime, dTime, true);
	}
	
	public void resize(int w, int h) {
		camera.resize(w, h);
	}
}
