/*
 * Adds cloud strips to a green background by clicking. Keys 1 and 2 lower and raise the strip
 * height by 1, keys 3 and 4 change cloudiness by 0.001, and both values are shown on screen. A
 * click creates a strip spanning the map width with those values, but only when the current
 * background is a BGGreen.
 */
package mapeditor.modes;

import bg.BG;
import bg.BGGreen;
import bg.BGManager;
import bg.CloudStrip;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

import utils.InputUtils;
import utils.Screen;

public class CloudStripMode extends MapeditorMode {
    private final BGManager bgm;
    private final Map map;

    private float height;
    private float cloudiness;

    public CloudStripMode(BGManager bgm, Map map) {
        cloudiness = 1.0f;
        this.bgm = bgm;
        this.map = map;

        height = map.getHeight();
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);

        text(sb, "Height", height);
        text(sb, "Cloudiness", cloudiness);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        // The else-if chain applies at most one of these keys per call, checked in order from 1 to
        // 4.
        if(InputUtils.isKeyReleased(Input.Keys.NUM_1)) {
            height -= 1.0f;
        }
        else if(InputUtils.isKeyReleased(Input.Keys.NUM_2)) {
            height += 1.0f;
        }
        else if(InputUtils.isKeyReleased(Input.Keys.NUM_3)) {
            cloudiness -= 0.001f;
        }
        else if(InputUtils.isKeyReleased(Input.Keys.NUM_4)) {
            cloudiness += 0.001f;
        }
    }

    @Override
    public Screen handleClick(Camera c) {
        BG current = bgm.getBG();
        if(current instanceof BGGreen) {
            BGGreen bgg = (BGGreen)current;
            // The first argument is half the map height, read from the map on each click. height
            // starts at the map height and changes only through the keys.
            bgg.addCloudStrip(new CloudStrip.CloudStripData(map.getHeight() / 2, height, map.getWidth(), cloudiness));
        }

        return null;
    }
}
