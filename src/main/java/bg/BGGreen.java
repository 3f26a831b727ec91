/*
 * Builds a layered green landscape whose layers follow the camera at different rates. In
 * back-to-front order these are a sky fill, upper hills with their fill, cloud strips, lower hills
 * with their fill, and flocks of migrating birds. Cloud strips come from CloudStripData entries,
 * which may be read from XML through the list constructor. Each entry is kept both as data and as
 * a live strip. Birds are spawned one flock per update until a count derived from the map width
 * runs out. After that, update only moves the existing clouds and flocks.
 */
package bg;

import bg.CloudStrip.CloudStripData;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import map.Map;

import org.simpleframework.xml.ElementList;

import utils.DrawUtils;
import utils.TextureLoader;

public class BGGreen extends BG {

	/**
	 * Hill strips are tiled horizontally, while the three fills are stretched to close the gaps
	 * between the hill layers and below them.
	 */
	private final TextureRegion upperHills, lowerHills, lowerHillFill, upperHillFill, skyFill;

	/**
	 * Only the data list is serialized; cloudStrips is rebuilt from it through addCloudStrip.
	 */
	@ElementList
	private final List<CloudStripData> cloudStripDataList = new ArrayList<CloudStripData>();
	private final List<CloudStrip> cloudStrips = new ArrayList<CloudStrip>();

	private final List<MigratingBirds> migratingBirds = new ArrayList<MigratingBirds>();
	/**
	 * -1 marks "not yet computed", because the target count needs the map, which first arrives in
	 * update.
	 */
	private int numMigratingBirds = -1;

	/**
	 * Added to every layer's y position and to bird spawn heights, so the whole landscape can be
	 * raised or lowered.
	 */
	private final float yOffset;

	public BGGreen(float yOffset) {
		this.yOffset = yOffset;

		upperHills = TextureLoader.loadPacked("entities", "greenUpperHills");
		lowerHills = TextureLoader.loadPacked("entities", "greenLowerHills");
		lowerHillFill = TextureLoader.loadPacked("entities", "greenLowerHillFill");
		upperHillFill = TextureLoader.loadPacked("entities", "greenUpperHillFill");
		skyFill = TextureLoader.loadPacked("entities", "greenSkyFill");
	}

	public BGGreen() {
		this(0);
	}

	/**
	 * The parameter annotation lets the XML reader build the background directly from the
	 * serialized strip list.
	 */
	public BGGreen(@ElementList(name = "cloudStripDataList") List<CloudStripData> cloudStripData) {
		this(0);
		for (CloudStripData csd : cloudStripData) {
			addCloudStrip(csd);
		}
	}

	/**
	 * Keeps the data and its strip in step; adding to only one list would lose the strip on save
	 * or on display.
	 */
	public void addCloudStrip(CloudStripData csd) {
		cloudStripDataList.add(csd);
		cloudStrips.add(new CloudStrip(csd));
	}

	@Override
	public void update(float dTime, final Camera c, final Map map) {
		// update clouds and spawn new ones
		int s = cloudStrips.size();
		int i = 0;
		for (i = 0; i < s; i++) {
			cloudStrips.get(i).update(dTime, c);
		}

		s = migratingBirds.size();
		for (i = 0; i < s; i++) {
			migratingBirds.get(i).update(dTime);
		}

		if (numMigratingBirds < 0) {
			// Integer division: a map 630 wide gives 630 / 63 / 2 + 2 = 7 flocks.
			numMigratingBirds = map.getWidth() / 63 / 2 + 2;
		}

		// At most one flock is spawned per frame, so the flocks appear over the first few frames
		// instead of all at once.
		if (numMigratingBirds > 0) {
			int z = MathUtils.random(10, 12);
			float higherY = map.getHeight();
			float lowerY = 0;
			float spawnY = MathUtils.random(lowerY, higherY) + yOffset;

			// Same bounds as CloudStrip uses for clouds. With an 800-pixel screen, zoom 1 and z =
			// 10, leftX = 400 * (0.1 - 1) / 8 = -45. rightX = width - 45 + 50 before the 10-unit
			// padding; 800 / 8 is integer division.
			float leftX = Gdx.graphics.getWidth() / c.getZoomfactor() / 2f * (1f / z - 1) / 8f;
			float rightX = map.getWidth() / c.getZoomfactor() + leftX + Gdx.graphics.getWidth() / 8 / c.getZoomfactor() / 2f;

			leftX -= 10;
			rightX += 10;
			float spawnX = MathUtils.random(leftX, rightX);
			migratingBirds.add(new MigratingBirds(new Vector2(spawnX, spawnY), rightX, leftX, z));
			numMigratingBirds--;
		}
	}

	@Override
	public void draw(SpriteBatch sb, final Camera c, final Map m) {
		Gdx.gl.glClearColor(112f / 255f, 163f / 255f, 189f / 255f, 1);

		// number of images to loop and display parallax-Mode
		int numUpper = m.getPixelWidth() / upperHills.getRegionWidth() + 1;
		int numLower = m.getPixelWidth() / lowerHills.getRegionWidth() + 1;

		// draw upper hills
		final int upperHillZ = 20;
		// Subtracting y / z makes the hills trail the camera slightly: the upper hills (z = 20)
		// move at 95% of camera speed and the lower hills (z = 13) at about 92%. At camera y = 200
		// this puts the upper hills at 240 and the lower hills at about 204.6.
		float upperHillY = c.getPosition().y - c.getPosition().y / upperHillZ + 50 + yOffset;
		final int lowerHillZ = 13;
		float lowerHillY = c.getPosition().y - c.getPosition().y / lowerHillZ + 20 + yOffset;
		float leftScreenX = c.getPosition().x - Gdx.graphics.getWidth() / 2 / c.getZoomfactor();

		// fills span the screen width with a little extend (+1)
		float fillLeftX = 0 + c.getPosition().x - Gdx.graphics.getWidth() / 2 / c.getZoomfactor() - 0;
		// Extends 96 units plus one past the screen width, so the fills still cover the right
		// edge.
		float fillWidth = Gdx.graphics.getWidth() / c.getZoomfactor() + 1 + 48 * 2;

		// sky-Fill
		float fillBottomY = upperHillY;
		float fillHeight = upperHillY - lowerHillY + 1;
		// Drawn first, so everything after it paints over the sky.
		DrawUtils.drawStretched(sb, skyFill, fillLeftX, fillBottomY, fillWidth, fillHeight);

		int i = 0;
		for (i = 0; i < numUpper; i++) {
			// Each copy starts 0.1 units before the previous one ends, so adjacent tiles overlap
			// slightly.
			DrawUtils.draw(sb, upperHills, leftScreenX - leftScreenX / upperHillZ + i * (upperHills.getRegionWidth() - 0.1f), upperHillY);
		}

		// upper hill fill
		fillBottomY = lowerHillY;
		fillHeight = upperHillY - lowerHillY + 1;
		// Skipped when the lower hills sit above the upper hills, which would give a zero or
		// negative height.
		if (fillHeight > 0) {
			DrawUtils.drawStretched(sb, upperHillFill, fillLeftX, fillBottomY, fillWidth, fillHeight);
		}

		// draw clouds in between
		int s = cloudStrips.size();
		for (i = 0; i < s; i++) {
			cloudStrips.get(i).draw(sb, c);
		}

		// draw lower hills
		for (i = 0; i < numLower; i++) {
			DrawUtils.draw(sb, lowerHills, leftScreenX - leftScreenX / lowerHillZ + i * (lowerHills.getRegionWidth() - 0.1f), lowerHillY);
		}

		// lower hill fill
		fillBottomY = 0 + c.getPosition().y - Gdx.graphics.getHeight() / 2 / c.getZoomfactor();
		fillHeight = lowerHillY - fillBottomY + 1;
		if (fillHeight > 0) {
			DrawUtils.drawStretched(sb, lowerHillFill, fillLeftX, fillBottomY, fillWidth, fillHeight);
		}
		
		// Drawn last, so flocks appear in front of both hill layers.
		s = migratingBirds.size();
		for (i = 0; i < s; i++) {
			migratingBirds.get(i).draw(sb, c);
		}
	}
}
