/*
 * Draws a short-lived text caption at a world position. It fades in over its first second and out
 * over the last second of its five-second life, while HUD lowers ttl and removes it at zero.
 */
package hud;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

import utils.DrawUtils;
import utils.FontLoader;
import utils.FontUtils;

class Label {
    private final Vector2 position = new Vector2();
    private BitmapFont labelFont = FontLoader.load("trebuchet.ttf", FontUtils.scaleFontSize(48));
    private final String text;
    float ttl;

    Label(final String text, final Vector2 position) {
        this.position.set(position);
        this.text = text;
        ttl = 5.f;
    }

    public void draw(final SpriteBatch sb, final Camera c) {
        // Alpha follows elapsed time at the start and remaining time at the end: ttl 4.7 gives
        // 0.3, and ttl 0.4 gives 0.4.
        if (5.f - ttl < 1) {
            sb.setColor(1, 1, 1, 5.f - ttl);
            labelFont.setColor(232f / 255f, 232f / 255f, 232f / 255f, 5.f - ttl);
        } else if (ttl < 1) {
            sb.setColor(1, 1, 1, ttl);
            labelFont.setColor(232f / 255f, 232f / 255f, 232f / 255f, ttl);
        } else {
            labelFont.setColor(232f / 255f, 232f / 255f, 232f / 255f, 1);
        }
        final float sx = c.getLocationInScreenCoordsX(position.x);
        final float sy = c.getLocationInScreenCoordsY(position.y);
        // Camera screen coordinates are shifted into the centre-origin batch space, with y
        // flipped.
        DrawUtils
                .drawText(sb, labelFont, text, sx - Gdx.graphics.getWidth() / 2,
                        Gdx.graphics.getHeight() / 2 - sy,
                        Align.center);
        // Both colours are reset so later draws are not tinted.
        sb.setColor(Color.WHITE);
        labelFont.setColor(Color.WHITE);
    }
}
