/*
 * Shows a yes/no question dialog for keyboard and gamepad play and writes the player's choice back
 * into the script object that asked it. The constructor looks up both answer strings once through
 * I18nManager. drawScreenSpace lays out the avatar, the question box and the two answers, each
 * with a key icon, using a zoom factor derived from screen width. input runs once per frame and
 * turns held gamepad buttons into one-frame release events. On the first release of X or shoot, or
 * of C or jump, it stores True or False on the script object and sets the inherited finished flag.
 */
package hud;

import I18n.I18nManager;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

import control.IGamepadInput;

import script.objects.ConditionSO;
import script.objects.DialogQuestionSO;

import utils.DrawUtils;
import utils.IActionResolver;
import utils.InputUtils;
import utils.TextureLoader;

public class DialogQuestionDesktop extends Dialog {
    /**
     * Key icons drawn beside the positive and negative answers, loaded from the packed entities
     * atlas for each dialog instance.
     */
    private final TextureRegion buttonDesktopActionA = TextureLoader.loadPacked("entities", "desktopKeyActionA");
    private final TextureRegion buttonDesktopActionB = TextureLoader.loadPacked("entities", "desktopKeyActionB");

    /**
     * Edge flags: each Pressed flag holds the button state seen in the previous input call, and
     * each Released flag is true only in the one call where a held button was let go.
     */
    private boolean shootReleased = false;
    private boolean shootPressed = false;
    private boolean jumpReleased = false;
    private boolean jumpPressed = false;

    /**
     * Script object that receives the answer; input writes to it before it sets finished.
     */
    private final DialogQuestionSO dso;
    private final String positiveText;
    private final String negativeText;

    public DialogQuestionDesktop(final String id, final boolean avatorRight, final String avatar,
                                 final String avatarName, final float avatarScalefactor, final DialogQuestionSO dso) {
        // The last argument is the slot that HUD fills with autoContinueAfter for plain dialogs; a
        // question passes null there.
        super(id, avatorRight, avatar, avatarName, avatarScalefactor, null);
        this.dso = dso;
        positiveText = I18nManager.getDialog(dso.positiveID);
        negativeText = I18nManager.getDialog(dso.negativeID);
    }

    @Override
    public void drawScreenSpace(final SpriteBatch sb, final Camera c) {
        // The drawing origin is the screen centre, so the edges lie at plus or minus half the
        // screen size, computed with integer division.
        final float bottom = -Gdx.graphics.getHeight() / 2;
        final float left = -Gdx.graphics.getWidth() / 2;
        final float right = Gdx.graphics.getWidth() / 2;

        // The zoom factor grows with screen width: width 1280 gives floor(13.64 + 1.4) = 15. Every
        // margin and the avatar scale are multiples of it.
        int zoomfactor = (int) Math.floor((Gdx.graphics.getWidth() + 84) / 100f + 1.4f);
        if (avatar != null) {
            // The avatar region is scaled by twice the zoom factor times the script's scale
            // factor.
            final float avatarWidth = avatar.getRegionWidth() * zoomfactor * 2 * avatarScalefactor;
            final float avatarHeight = avatar.getRegionHeight() * zoomfactor * 2 * avatarScalefactor;

            // The avatar's x centre is half its width in from the chosen edge, plus a margin of
            // twice the zoom factor.
            if (avatorRight) {
                final float avatarXOffset = zoomfactor * 2;
                final float avatarYOffset = zoomfactor * 2;
                DrawUtils.drawStretched(sb, avatar,
                        right - avatarWidth / 2.f - avatarXOffset,
                        avatar.getRegionHeight() / 2 + bottom + avatarYOffset, avatarWidth, avatarHeight, 0.f,
                        avatorRight, false);
            } else {
                final float avatarXOffset = zoomfactor * 2;
                final float avatarYOffset = zoomfactor * 2;
                DrawUtils.drawStretched(sb, avatar,
                        avatarWidth / 2.f + left + avatarXOffset,
                        avatar.getRegionHeight() / 2 + bottom + avatarYOffset, avatarWidth, avatarHeight, 0.f,
                        avatorRight,
                        false);
            }
        }

        // With an avatar the box leaves room for it: at width 1280 the box is 1250 wide on its own
        // but 1055 wide with an avatar.
        float bgWidth = Gdx.graphics.getWidth() - zoomfactor * 2;
        if (avatar != null) {
            bgWidth = Gdx.graphics.getWidth() - zoomfactor * 15;
        }

        float bgXOffset = zoomfactor * 1;
        final float bgYOffset = zoomfactor * 1;
        if (avatar != null) {
            // An avatar on the left pushes the box towards the right edge, 1280 - 1055 - 15 = 210
            // pixels from the left.
            if (!avatorRight) {
                bgXOffset = Gdx.graphics.getWidth() - bgWidth - zoomfactor * 1;
            }
        }
        // The box is two text lines tall plus margins; the question sits in the upper line and the
        // answers in the line below.
        final float bgHeight = textFont.getLineHeight() * 2 + zoomfactor * 2;

        bg.draw(sb, left + bgXOffset, bottom + bgYOffset, bgWidth, bgHeight);

        final float textXOffset = zoomfactor * 1 + bgXOffset + 10.f;
        final float textYOffset = zoomfactor * 1 + bgHeight - textFont.getLineHeight() - zoomfactor * 1 - 10.f;
        final float textWidth = bgWidth - zoomfactor * 3;
        DrawUtils.drawTextWrapped(sb, textFont, text, left + textXOffset, bottom + textYOffset, textWidth,
                Align.center);

        // The positive answer starts a quarter of the screen width to the right of the text start,
        // with its icon just left of it. The negative answer mirrors this, a quarter width in from
        // the right end of the text.
        DrawUtils.draw(sb, buttonDesktopActionB,
                left + textXOffset + Gdx.graphics.getWidth() / 4 - buttonDesktopActionB.getRegionWidth() - 10.f,
                bottom + textYOffset - buttonDesktopActionB.getRegionHeight());
        DrawUtils.drawText(sb, textFont, positiveText,
                left + textXOffset + Gdx.graphics.getWidth() / 4,
                bottom + textYOffset - textFont.getLineHeight(), Align.left);

        DrawUtils.draw(sb, buttonDesktopActionA,
                left + textXOffset + textWidth - Gdx.graphics.getWidth() / 4 - buttonDesktopActionA.getRegionWidth() -
                        10.f, bottom + textYOffset -
                        buttonDesktopActionA.getRegionHeight());
        DrawUtils.drawText(sb, textFont, negativeText,
                left + textXOffset + textWidth - Gdx.graphics.getWidth() / 4,
                bottom + textYOffset - textFont.getLineHeight(), Align.left);
    }

    @Override
    public void input(final IActionResolver ar) {
        final IGamepadInput gamepadInput = ar.getGamepadInput();
        // A release is seen only on the frame after a frame where shoot was held, so the
        // previous-frame flag must be read here before the shootPressed update below overwrites it.
        if (shootPressed && !gamepadInput.getShoot()) {
            shootReleased = true;
        } else {
            shootReleased = false;
        }
        if (gamepadInput.getShoot()) {
            shootPressed = true;
        } else {
            shootPressed = false;
        }

        // Jump uses the same release detection as shoot.
        if (jumpPressed && !gamepadInput.getJump()) {
            jumpReleased = true;
        } else {
            jumpReleased = false;
        }
        if (gamepadInput.getJump()) {
            jumpPressed = true;
        } else {
            jumpPressed = false;
        }

        // X and shoot are checked first, so if both answers are released in the same frame the
        // positive one wins; finished is set either way.
        if (InputUtils.isKeyReleased(Input.Keys.X) || shootReleased) {
            dso.setAnswer(ConditionSO.Condition.True);
            finished = true;
        } else if (InputUtils.isKeyReleased(Input.Keys.C) || jumpReleased) {
            dso.setAnswer(ConditionSO.Condition.False);
            finished = true;
        }
    }
}
