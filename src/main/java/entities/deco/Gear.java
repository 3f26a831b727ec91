/*
 * Draws a turning gear from three rings of sprites around a shared centre, starting at angle dir:
 * long teeth, twice as many short teeth, and twelve centre pieces. The texture set is picked once
 * from the type in the constructor, and update turns dir by turnSpeed times elapsed time.
 */
package entities.deco;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import utils.DrawUtils;
import utils.TextureLoader;

public class Gear {
    private final Vector2 position = new Vector2();
    private float dir = 0f;
    private float turnSpeed = 0f; // rad/sec

    public enum Type {
        Big, Medium
    }
    private final Type type;

    private final TextureRegion _long, _short, center;

    public Gear(final Vector2 position, final Type type) {
        this.position.set(position);
        this.type = type;

        switch (type) {
            case Big:
                _long = TextureLoader.loadPacked("entities", "gearBigLong");
                _short = TextureLoader.loadPacked("entities", "gearBigShort");
                center = TextureLoader.loadPacked("entities", "gearBigCenter");
                break;
            default:
                _long = TextureLoader.loadPacked("entities", "gearMediumLong");
                _short = TextureLoader.loadPacked("entities", "gearMediumShort");
                center = TextureLoader.loadPacked("entities", "gearBigCenter");
                break;
        }
    }

    public void draw(final SpriteBatch sb) {
        // A big gear has 9 long and 18 short teeth, a medium one 7 and 14; the centre ring has 12
        // pieces for both types.
        final int numLong, numShort, numCenter = 12;
        if (type == Type.Big) {
            numLong = 9;
        } else {
            numLong = 7;
        }
        numShort = numLong * 2;

        // Position is in world units and is multiplied by 8 for drawing, so a gear at (2, 3) is
        // drawn around (16, 24).
        final float px = position.x * 8f;
        final float py = position.y * 8f;

        float d = dir;
        for (int i = 0; i < numLong; ++i) {
            // Each piece is shifted right of the centre by half its width and turned by d;
            // consecutive long teeth of a big gear are 2π/9, 40 degrees, apart.
            DrawUtils.draw(sb, _long, px + _long.getRegionWidth()/2, py, 0f, _long.getRegionHeight()/2, d);
            d += (float)(2 * Math.PI) / numLong;
        }

        // The short ring starts half a long step later: for a big gear that is π/9, 20 degrees,
        // and each short step is 2π/18, also 20 degrees.
        d = dir + (float)(Math.PI) / numLong;
        for (int i = 0; i < numShort; ++i) {
            DrawUtils.draw(sb, _short, px + _short.getRegionWidth()/2, py, 0f, _short.getRegionHeight()/2, d);
            d += (float)(2 * Math.PI) / numShort;
        }

        d = dir;
        for (int i = 0; i < numCenter; ++i) {
            DrawUtils.draw(sb, center, px + center.getRegionWidth()/2, py, 0f, center.getRegionHeight()/2, d);
            d += (float)(2 * Math.PI) / numCenter;
        }
    }

    public void setTurnSpeed(final float t) {
        turnSpeed = t;
    }

    public void update(final float dTime) {
        // dir is not wrapped, so it keeps growing; at 0.5 rad/s it gains 1 radian over 2 seconds.
        dir += turnSpeed * dTime;
    }

}
