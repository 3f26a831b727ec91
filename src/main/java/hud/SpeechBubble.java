/*
 * Draws a bubble image above a speaker, following the speaker's tip position each frame. Speak and
 * think bubbles scale their frame through EasingUtils over elapsed time and show the inner image
 * only in the middle of their life. Plain bubbles draw just the inner image. HUD lowers ttl in
 * in-game time and drops the bubble at zero.
 */
package hud;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import entities.ISpeaker;

import script.objects.SpeechBubbleSO;

import utils.DrawUtils;
import utils.EasingUtils;
import utils.TextureLoader;

class SpeechBubble {
    private final TextureRegion speechBubbleSpeak = TextureLoader.loadPacked("entities", "speechBubble");
    private final TextureRegion speechBubbleThink = TextureLoader.loadPacked("entities", "speechBubbleThink");

    private final ISpeaker speaker;
    private final TextureRegion inner;
    private float maxTTL;
    float ttl;
    private final SpeechBubbleSO.Type type;

    SpeechBubble(final String image, final ISpeaker speaker, final float ttl, final SpeechBubbleSO.Type type) {
        this.speaker = speaker;
        // The inner image name is speechBubble plus the script's image suffix, taken from the
        // entities atlas.
        this.inner = TextureLoader.loadPacked("entities", "speechBubble" + image);
        // The starting ttl is kept so that elapsed time can be computed as maxTTL - ttl.
        maxTTL = ttl;
        this.ttl = ttl;
        this.type = type;
    }

    public void draw(final SpriteBatch sb, final Camera c) {
        final Vector2 tip = speaker.getSpeechbubbleTip();

        if (type == SpeechBubbleSO.Type.Speak || type == SpeechBubbleSO.Type.Think) {
            // Scale is driven by elapsed time, with an opening window from 0.2 to 0.6 seconds and
            // a closing window over the last 0.2 seconds.
            final float scaleX = EasingUtils
                    .overstep(0.2f, 0.6f, maxTTL - 0.2f, maxTTL, maxTTL - ttl, 0.2f);
            final float scaleY = EasingUtils
                    .overstep(0.2f, 0.6f, maxTTL - 0.2f, maxTTL, maxTTL - ttl, 0.2f);

            final Vector2 center = new Vector2(tip);
            // The bubble centre sits 3 world units above the tip, and world units become pixels by
            // a factor of 8, so tip y 10 becomes 104.
            center.y += 3.f;

            final float sx = center.x * 8.f;
            final float sy = center.y * 8.f;

            TextureRegion bg;

            if (type == SpeechBubbleSO.Type.Speak) {
                bg = speechBubbleSpeak;
            } else {
                bg = speechBubbleThink;
            }

            // Both bubble kinds take their width and height from the speak region.
            DrawUtils.drawStretched(sb, bg,
                    sx - (speechBubbleSpeak.getRegionWidth() / 2) * scaleX,
                    sy - speechBubbleSpeak.getRegionHeight() / 2,
                    speechBubbleSpeak.getRegionWidth() * scaleX,
                    speechBubbleSpeak.getRegionHeight() * scaleY);

            // The inner image appears only after 0.2 seconds have passed and while more than 0.4
            // seconds remain, drawn 6 pixels above the centre.
            if (maxTTL - ttl > 0.2f && ttl > 0.4f) {
                if (maxTTL - ttl < 0.4f) {
                    sb.setColor(1, 1, 1, (maxTTL - ttl - 0.2f) / 0.4f);
                } else if (ttl < 0.4f) {
                    sb.setColor(1, 1, 1, (ttl - 0.2f) / 0.2f);
                } else {
                    sb.setColor(Color.WHITE);
                }
                DrawUtils.draw(sb, inner, sx - inner.getRegionWidth() / 2,
                        sy - inner.getRegionHeight() / 2 + 6);
                // Resets the tint for later draws.
                sb.setColor(Color.WHITE);
            }
        } else if (type == SpeechBubbleSO.Type.Plain) {
            final Vector2 center = new Vector2(tip);
            // Plain images sit lower, 1.65 units above the tip, with no scaling or fading.
            center.y += 1.65f;

            final float sx = center.x * 8.f;
            final float sy = center.y * 8.f;
            DrawUtils.draw(sb, inner, sx - inner.getRegionWidth() / 2, sy - inner.getRegionHeight() / 2);
        }
    }
}
