/*
 * Implements a darkness effect in which lights registered by id cut visible areas through a
 * stencil mask and can draw a pulsing glow. setStencilBuffer writes each active light's mask into
 * the stencil buffer and leaves the test on, so draws made before clearStencilBuffer appear only
 * inside the masks. drawLights adds the glows with additive blending. All three calls do nothing
 * unless enable(true) was called. Paused lights move to a second map and are neither masked nor
 * drawn until they are unpaused.
 */
package darkness;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;

import shaders.AlphaTestShader;

import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.TextureLoader;

@SuppressWarnings("FieldCanBeLocal")
public class Darkness {
    private Map<Long, Light> lights = new HashMap<>();
    private Map<Long, Light> pausedLights = new HashMap<>();
    private final TextureRegion maskSmall, maskMedium, maskBig;
    private final Map<String, TextureRegion> lightsTR = new HashMap<>();
    private boolean enabled;
    private AlphaTestShader shader;

    public Darkness() {
        maskSmall = TextureLoader.loadPacked("entities", "lightMaskSmall");
        maskMedium = TextureLoader.loadPacked("entities", "lightMaskMedium");
        maskBig = TextureLoader.loadPacked("entities", "lightMaskBig");
        enabled = false;
        shader = null;
    }

    public void addLight(float px, float py, LightSize size, String light, long id) {
        // If the id is already active, the existing light is kept and the new position, size and
        // texture are ignored.
        if (!lights.containsKey(id)) {
            lights.put(id, new Light(px, py, size, light));
        }
    }

    public void removeLight(long id) {
        lights.remove(id);
    }

    public void pauseLight(long id) {
        Light tmp = lights.remove(id);
        if (tmp != null) {
            pausedLights.put(id, tmp);
        }
    }

    public void unpauseLight(long id) {
        Light tmp = pausedLights.remove(id);
        if (tmp != null) {
            lights.put(id, tmp);
        }
    }

    /**
     * Moves a light if there is a light with that id
     *
     * @param id id of the light to move
     */
    public void positionLight(float x, float y, long id) {
        Light l = lights.get(id);
        if (l != null) {
            l.position.x = x;
            l.position.y = y;
        }
    }

    public void setStencilBuffer(MySpriteBatch sb, Camera c) {
        if (enabled) {
            // Clear the depth buffer
            Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);

            // Enable the stencil test
            Gdx.gl.glEnable(GL20.GL_STENCIL_TEST);

            // Disable drawing to the color buffer
            Gdx.gl.glColorMask(false, false, false, false);
            Gdx.gl.glDepthMask(false); // Disable writes to the depth buffer

            // Set the stencil operation for drawing to the stencil buffer
            Gdx.gl.glStencilFunc(GL20.GL_EQUAL, 1, 0xff);
            // Replace the stencil value wherever the stencil test fails
            Gdx.gl.glStencilOp(GL20.GL_REPLACE, GL20.GL_KEEP, GL20.GL_KEEP);
            Gdx.gl.glStencilMask(0xff);

            // Clear the stencil buffer
            Gdx.gl.glClear(GL20.GL_STENCIL_BUFFER_BIT);

            // Apply alpha test shader
            if (shader == null) {
                shader = new AlphaTestShader();
            }
            // Masks are drawn with this shader. They must reach GL before color writes are
            // re-enabled below, or they would paint into the frame.
            sb.setShader(shader);

            for (Light l : lights.values()) {
                TextureRegion tr = null;
                switch (l.radius) {
                    case Small:
                        tr = maskSmall;
                        break;
                    case Medium:
                        tr = maskMedium;
                        break;
                    case Big:
                        tr = maskBig;
                        break;
                }
                if (tr == null) {
                    tr = maskMedium;
                }
                // Positions are scaled by 8 and each mask is centered on its light: a light at
                // (10, 5) with a 64-pixel mask draws at (48, 8).
                DrawUtils.draw(sb, tr, l.position.x * 8.0f - tr.getRegionWidth() / 2, l.position.y * 8.0f - tr.getRegionHeight() / 2);
            }

            // Reset shader
            sb.setDefaultShader();

            // Enable drawing to the color buffer
            Gdx.gl.glColorMask(true, true, true, true);
            Gdx.gl.glDepthMask(true); // Reenable writes to the depth buffer

            // Set the stencil operation for drawing only where the mask is present
            Gdx.gl.glStencilMask(0);
            Gdx.gl.glStencilFunc(GL20.GL_EQUAL, 1, 0xFF);
        }
    }

    public void drawLights(SpriteBatch sb, float dTime) {
        if (enabled) {
            // Additive blending makes each glow brighten what lies beneath it.
            sb.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            TextureRegion tr;

            for (Light l : lights.values()) {
                // A light with no texture name only cuts the mask and draws no glow.
                if (l.light != null) {
                    tr = lightsTR.get(l.light);
                    // Glow textures are loaded on first use and cached by name.
                    if (tr == null) {
                        tr = TextureLoader.loadPacked("entities", l.light);
                        lightsTR.put(l.light, tr);
                    }
                    float width = tr.getRegionWidth();
                    float height = tr.getRegionHeight();
                    width += l.sizeOffset;
                    height += l.sizeOffset;
                    DrawUtils.drawStretched(sb, tr, l.position.x * 8.0f - width / 2, l.position.y * 8.0f - height / 2, width, height);
                    // The offset rises by 10 per second and wraps by 3, which gives a sawtooth
                    // pulse: 2.9 plus 0.02 s gives 3.1, which wraps to 0.1.
                    l.sizeOffset += 10 * dTime;
                    if (l.sizeOffset > 3) {
                        l.sizeOffset -= 3;
                    }
                }
            }

            // Restores normal alpha blending for later draws.
            sb.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    public void clearStencilBuffer(SpriteBatch sb) {
        if (enabled) {
            // Apply the changes to the original frame buffer
            sb.flush();

            Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
        }
    }

    public void enable(boolean enabled) {
        this.enabled = enabled;
    }

    private class Light {
        private final Vector2 position = new Vector2();
        private final LightSize radius;
        private final String light;
        private float sizeOffset;

        public Light(float px, float py, LightSize size, String light) {
            position.x = px;
            position.y = py;
            radius = size;
            this.light = light;
            // A random start in [0, 3) keeps the lights from pulsing in step.
            this.sizeOffset = ((float) Math.random()) * 3;
        }
    }

    public enum LightSize {
        Small, Medium, Big
    }
}
