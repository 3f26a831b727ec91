/*
 * Renders a full-screen tinted curtain that fades between transparent, black, white or a fixed
 * color, plus letterbox bars that slide in or out. setFade, setLetterbox and actOn only arm
 * reusable timers. update advances those timers and recomputes curColor, and draw renders that
 * state, so update must run every frame for a transition to progress. A null color means fully
 * transparent.
 */
package curtain;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.FadeSO;
import script.objects.SetLetterboxSO;

import utils.DrawUtils;
import utils.TextureLoader;
import utils.Timer;

public class Curtain implements IScriptable {
    /**
     * Null when no fade is running; otherwise it is tmpFadeTimer, which every fade reuses.
     */
    private Timer fadeTimer;
    private Timer letterboxTimer;
    private boolean toLetterbox;
    private final Timer tmpLetterboxTimer = new Timer(1);
    private final Timer tmpFadeTimer = new Timer(1);
    private Color oldColor = null;
    private Color curColor = null;
    private Color targetColor = null;

    private final TextureRegion letterbox, tr;

    private final Color tmpCurColor = new Color();
    private final Color tmpTargetColor = new Color();
    private final Color tmpOldColor = new Color();

    public Curtain() {
        letterbox = TextureLoader.loadPacked("entities", "letterbox");
        tr = TextureLoader.loadPacked("entities", "curtain");
    }

    /**
     * Initializes a fade
     *
     * @param time     length of the fade in sec
     * @param fd       type of the fade
     */
    public void setFade(float time, FadeType fd) {
        // A new fade replaces any running one and starts from the color currently shown.
        fadeTimer = tmpFadeTimer;
        fadeTimer.reset(time);

        if (curColor == null) {
            oldColor = null;
        } else {
            oldColor = tmpOldColor;
            oldColor.set(curColor);
        }

        switch (fd) {
            case ToInv:
                targetColor = null;
                break;
            case ToBlack:
                targetColor = Color.BLACK;
                break;
            case ToWhite:
                targetColor = Color.WHITE;
                break;
        }
    }

    public void setLetterbox(boolean to, boolean instant) {
        letterboxTimer = tmpLetterboxTimer;
        // An instant change uses a zero-length timer, which is dropped on the next update.
        letterboxTimer.reset(instant ? 0 : 1);
        toLetterbox = to;
    }

    /**
     * Updates the curtain color and all timers
     *
     * @param dTime elapsed time
     */
    public void update(float dTime) {
        if (fadeTimer != null) {
            if (oldColor == null && targetColor == null) {
                curColor = null;
            } else if (oldColor == null && targetColor != null) {
                if (curColor == null) {
                    curColor = tmpCurColor;
                }
                curColor.set(targetColor);
                curColor.a = fadeTimer.percentageFinished();
            } else if (oldColor != null && targetColor == null) {
                if (curColor == null) {
                    curColor = tmpCurColor;
                }
                curColor.set(oldColor);
                curColor.a = oldColor.a * (1 - fadeTimer.percentageFinished());
            } else {
                if (curColor == null) {
                    curColor = tmpCurColor;
                }
                curColor.set(oldColor);
                curColor.lerp(targetColor, fadeTimer.percentageFinished());
            }
            // Finish is checked before the timer is advanced, so the frame after completion snaps
            // curColor to the exact target, or to null when the target is transparent.
            if (fadeTimer.isFinished()) {
                fadeTimer = null;
                if (targetColor == null) {
                    curColor = targetColor;
                } else {
                    if (curColor == null) {
                        curColor = tmpCurColor;
                    }
                    curColor.set(targetColor);
                }
            } else {
                fadeTimer.update(dTime);
            }
        }
        // Unlike the fade timer, this one is advanced first and dropped in the same update that
        // finishes it.
        if (letterboxTimer != null) {
            letterboxTimer.update(dTime);
            if (letterboxTimer.isFinished()) {
                letterboxTimer = null;
            }
        }
    }

    public void draw(SpriteBatch sb) {
        // toLetterbox keeps the bars at full size once the timer is gone.
        if ((letterboxTimer != null && !letterboxTimer.isFinished()) || toLetterbox) {
            float ratio;
            if (letterboxTimer == null) {
                ratio = 1;
            } else {
                if (toLetterbox) {
                    ratio = letterboxTimer.percentageFinished();
                } else {
                    ratio = 1 - letterboxTimer.percentageFinished();
                }
            }

            // Coordinates are centered on the screen, and each bar is a tenth of the screen
            // height. The top bar keeps its height and slides down from above the edge, while the
            // bottom bar grows upward. At height 768 and ratio 0.5, the top bar starts at y 345.6
            // and the bottom bar is 38.4 high.
            DrawUtils.drawStretched(sb, letterbox, -Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2 - Gdx.graphics.getHeight() * 0.1f * ratio, Gdx.graphics.getWidth(), Gdx.graphics.getHeight() * 0.1f);
            DrawUtils.drawStretched(sb, letterbox, -Gdx.graphics.getWidth() / 2, -Gdx.graphics.getHeight() / 2, Gdx.graphics.getWidth(), Gdx.graphics.getHeight() * 0.1f * ratio);
        }
        if (curColor != null) {
            sb.setColor(curColor);
            DrawUtils.drawStretched(sb, tr, -Gdx.graphics.getWidth() / 2, -Gdx.graphics.getHeight() / 2, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            // Reset to white so later draws are not tinted.
            sb.setColor(Color.WHITE);
        }
    }

    @Override
    public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
        if (so instanceof FadeSO) {
            FadeSO fso = (FadeSO) so;
            setFade(fso.time, fso.fadeType);
        } else if (so instanceof SetLetterboxSO) {
            SetLetterboxSO slso = (SetLetterboxSO) so;
            setLetterbox(slso.enable, slso.instant);
        }

        // Null is returned for every script object, whether it was handled or not.
        return null;
    }

    public boolean isFading() {
        return fadeTimer != null;
    }

    /**
     * Sets the curtain to a fixed color
     *
     * @param c color to set the curtain to
     */
    public void setColor(Color c) {
        // All three colors receive copies of c, so a running fade blends c to c and holds the
        // curtain at c.
        curColor = tmpCurColor;
        curColor.set(c);
        oldColor = tmpOldColor;
        oldColor.set(c);
        targetColor = tmpTargetColor;
        targetColor.set(c);
    }

    public enum FadeType {
        ToInv, ToBlack, ToWhite
    }
}
