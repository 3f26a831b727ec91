/*
 * Shows a question or exclamation mark above a moving position for a fixed lifetime, with pop-in,
 * wobble and shrink-out animations. The constructor picks the texture and plays a notification
 * sound. Update follows the base position and returns false once the lifetime timer finishes,
 * while draw scales the texture by how much of the lifetime has run.
 */
package entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import music.SoundManager;

import script.objects.ShowMarkSO;

import utils.DrawUtils;
import utils.TextureLoader;
import utils.Timer;

public class Mark {

    /**
     * Lifetime timer, constructed with 2f; draw reads its finished fraction.
     */
    private final Timer ttl = new Timer(2f);
    private final Vector2 position = new Vector2();

    private final boolean question;
    private final TextureRegion tr;

    public Mark(ShowMarkSO so) {
        question = so.question;
        if (question)
            tr = TextureLoader.loadPacked("entities", "questionMark");
        else
            tr = TextureLoader.loadPacked("entities", "exclamationMark");

        SoundManager.playSound("various/notification", 1f, position);
    }

    public boolean update(float dTime, Vector2 basePosition) {
        ttl.update(dTime);
        // The mark floats 1 above the given base position.
        position.set(basePosition.x, basePosition.y + 1f);

        return !ttl.isFinished();
    }

    public void draw(SpriteBatch sb) {
        // p is the finished fraction of the lifetime, and it selects one of four sizing phases.
        float p = ttl.percentageFinished();
        float width = tr.getRegionWidth();
        float height = tr.getRegionHeight();
        // In the first tenth the mark grows from nothing, so p of 0.05 gives half size.
        if (p <= .1f) {
            float pp = p*10f;
            width = pp * tr.getRegionWidth();
            height = pp * tr.getRegionHeight();
        }
        else if (p <= .5f) {
            float pp = (p-.1f)/.4f;
            float s = 1f + (float)Math.sin(20f*pp)*0.1f*(1f - pp);
            width *= s;
            height *= s;
        }
        else if (p > .9f) {
            float pp = (p-.9f)*10f;
            width *= (1f - pp);
            height *= (1f - pp);
        }
        // The texture is centered horizontally on the position scaled by 8.
        DrawUtils.drawStretched(sb, tr, position.x*8f - width/2f - .5f, height/2f + position.y*8f, width, height);
    }
}
