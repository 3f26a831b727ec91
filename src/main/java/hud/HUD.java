/*
 * Owns the script-driven overlays: timed control tips, world-anchored labels, speech bubbles above
 * speakers, the current dialog and a set of layouts. Scripts reach it through actOn, which builds
 * these overlays from script objects. For dialogs, actOn returns a hook that keeps the script
 * paused until the dialog reports finished. input forwards to the dialog, update ages and drops
 * expired overlays, and two draw passes render the screen-space and world-space parts. A dialog
 * stays in place until an end-dialog script object clears it.
 */
package hud;

import camera.Camera;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

import debug.DSM;

import entities.Entity;
import entities.EntityManager;
import entities.ISpeaker;

import hud.layouts.IHUDLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.AddHUDLayoutSO;
import script.objects.ControlTipSO;
import script.objects.DialogQuestionSO;
import script.objects.DialogSO;
import script.objects.EndDialogSO;
import script.objects.LabelSO;
import script.objects.SpeechBubbleSO;

import servicelocator.SL;

import utils.DrawUtils;
import utils.IActionResolver;

public class HUD implements IScriptable {
    /**
     * Created on the first draw or in resize.
     */
    private BitmapFont fpsFont;

    private final List<ControlTip> controlTips = new ArrayList<>();
    private final List<Label> labels = new ArrayList<>();
    private final List<SpeechBubble> bubbles = new ArrayList<>();

    /**
     * Only one dialog exists at a time; a new dialog script object replaces the current one.
     */
    private Dialog dialog = null;

    private final Set<IHUDLayout> layouts = new HashSet<>();

    /**
     * Reused buffer for the FPS text, emptied after each draw.
     */
    private final StringBuilder strB = new StringBuilder();
    private boolean initialResize = false;

    public void addControlTip(final ControlTip.ControlTipType type, final ControlTip.ControlTipButton button,
                              final String text) {
        // The new tip takes the next index after the highest one in use: indices 0 and 2 give 3,
        // and an empty list gives 0. Every existing tip is cut to at most half a second left.
        int index = 0;
        for (final ControlTip ct : controlTips) {
            index = Math.max(index, ct.index + 1);
            ct.ttl = Math.min(ct.ttl, 0.5f);
        }
        controlTips.add(new ControlTip(5.f, type, button, text, index));
    }

    private void addLabel(final String text, final Vector2 position) {
        labels.add(new Label(text, position));
    }

    private void addSpeechBubble(final ISpeaker s, final String image, final float ttl, final SpeechBubbleSO.Type type) {
        bubbles.add(new SpeechBubble(image, s, ttl, type));
    }

    public void input(final IActionResolver ar) {
        if (dialog != null) {
            dialog.input(ar);
        }
    }

    public void update(final float realDTime, final float ingameDTime) {
        // remove control tips where the TTL is up
        int s = controlTips.size();
        int i;
        for (i = 0; i < s; i++) {
            final ControlTip ct = controlTips.get(i);
            // Tips age in real time, so they still expire while in-game time is slowed or stopped;
            // bubbles and labels below age in in-game time.
            ct.ttl -= realDTime;
            if (ct.ttl <= 0) {
                controlTips.remove(i);
                // Stepping i and s back after a removal makes the loop visit the element that
                // shifted into slot i and keeps it from reading past the shortened list.
                --i;
                --s;
            }
        }

        // remove speech bubbles where the TTL is up
        s = bubbles.size();
        for (i = 0; i < s; i++) {
            final SpeechBubble sb = bubbles.get(i);
            sb.ttl -= ingameDTime;
            if (sb.ttl <= 0) {
                bubbles.remove(i);
                --i;
                --s;
            }
        }

        // remove labels where the TTL is up
        s = labels.size();
        for (i = 0; i < s; i++) {
            final Label l = labels.get(i);
            l.ttl -= ingameDTime;
            if (l.ttl <= 0) {
                labels.remove(l);
                --i;
                --s;
            }
        }

        if (dialog != null) {
            dialog.update(ingameDTime);
        }
    }

    public void drawScreenSpace(final SpriteBatch sb, final Camera c) {
        // Fonts are created here if no resize came before the first draw.
        if (!initialResize) {
            resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), c);
            initialResize = true;
        }

        // Draw order sets stacking: labels, then control tips, the dialog and layouts, with the
        // FPS readout on top.
        final float top = Gdx.graphics.getHeight() / 2;
        for (final Label l : labels) {
            l.draw(sb, c);
        }

        // draw control tips
        final float x = 0;
        // The same anchor, 120 pixels below the top edge, is passed to every control tip.
        final float y = top - 120;
        for (final ControlTip ct : controlTips) {
            ct.draw(sb, c, x, y);
        }

        if (dialog != null) {
            dialog.drawScreenSpace(sb, c);
        }

        for (final IHUDLayout l : layouts) {
            l.drawScreenSpace(sb, c);
        }

        if (DSM.isShowFps()) {
            strB.append(Gdx.graphics.getFramesPerSecond());
            strB.append(", ");
            strB.append(Gdx.graphics.getRawDeltaTime());
            DrawUtils.drawText(sb, fpsFont, strB.toString(),
                    -Gdx.graphics.getWidth() / 2 + 10,
                    Gdx.graphics.getHeight() / 2 - 25, Align.left);
            strB.setLength(0);
        }
    }

    public void drawWorldSpace(final SpriteBatch sb, final Camera c) {
        // draw bubbles on world spaces
        for (final SpeechBubble s : bubbles) {
            s.draw(sb, c);
        }

        for (final IHUDLayout l : layouts) {
            l.drawWorldSpace(sb, c);
        }
    }

    public void resize(final float w, final float h, final Camera c) {
        // Each resize makes a fresh default font; the dialog then reloads its own fonts.
        fpsFont = new BitmapFont();
        if (dialog != null) {
            dialog.resize();
        }
    }

    @Override
    public ScriptManager.IPauseScriptHook actOn(final ScriptObject so) {
        // Only the two dialog branches return a hook; every other case, and any unmatched type,
        // returns null.
        if (so instanceof ControlTipSO) {
            final ControlTipSO ctso = (ControlTipSO) so;
            addControlTip(ctso.type, ctso.button, ctso.text);
        } else if (so instanceof LabelSO) {
            final LabelSO lso = (LabelSO) so;
            addLabel(lso.text, lso.position);
        } else if (so instanceof SpeechBubbleSO) {
            SpeechBubbleSO sbso = (SpeechBubbleSO) so;
            // The speaker is looked up by id through the service-located EntityManager. If the
            // entity is not an ISpeaker, no bubble is added.
            final Entity<?> e = SL.get(EntityManager.class).get(sbso.sid);
            if (e instanceof ISpeaker) {
                final ISpeaker s = (ISpeaker) e;
                addSpeechBubble(s, sbso.image, sbso.ttl, sbso.type);
            }
        } else if (so instanceof AddHUDLayoutSO) {
            // TODO implement
        } else if (so instanceof DialogQuestionSO) {
            final DialogQuestionSO dso = (DialogQuestionSO) so;
            final float avatarScalefactor;
            // A missing scale factor defaults to 1.
            if (dso.avatarScalefactor != null) {
                avatarScalefactor = dso.avatarScalefactor;
            } else {
                avatarScalefactor = 1f;
            }
            // Desktop gets the keyboard/gamepad dialog unless the debug setting forces mobile
            // controls; every other platform gets the touch dialog.
            if (Gdx.app.getType() == Application.ApplicationType.Desktop && !DSM.forceMobileControls()) {
                dialog = new DialogQuestionDesktop(dso.id, dso.avatarRight, dso.avatar, dso.avatarName,
                        avatarScalefactor, dso);
            } else {
                dialog = new DialogQuestionMobile(dso.id, dso.avatarRight, dso.avatar, dso.avatarName,
                        avatarScalefactor, dso);
            }
            // The hook reads the dialog field at call time and lets the script continue once that
            // dialog is finished.
            return new ScriptManager.IPauseScriptHook() {
                @Override
                public boolean canContinue() {
                    return dialog.isFinished();
                }
            };
        } else if (so instanceof DialogSO) {
            final DialogSO dso = (DialogSO) so;
            final float f;
            if (dso.avatarScalefactor != null) {
                f = dso.avatarScalefactor;
            } else {
                f = 1f;
            }
            dialog = new Dialog(dso.id, dso.avatarRight, dso.avatar, dso.avatarName, f, dso.autoContinueAfter);
            return new ScriptManager.IPauseScriptHook() {
                @Override
                public boolean canContinue() {
                    return dialog.isFinished();
                }
            };
        } else if (so instanceof EndDialogSO) {
            // Clearing the dialog stops its input, updates and drawing.
            dialog = null;
        }

        return null;
    }

    public boolean isSHowingDialog() {
        // Stays true after the dialog has finished, until an end-dialog script object clears it.
        return dialog != null;
    }
}
