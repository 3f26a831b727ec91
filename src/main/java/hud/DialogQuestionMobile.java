/*
 * Shows a yes/no question dialog for touch input and writes the chosen answer into the script
 * object that asked it. The layout matches the desktop question dialog: avatar, question box and
 * two answer labels, sized from a width-derived zoom factor. Here the answers use a larger font
 * and have no key icons. resize must run before drawing, because it creates that larger font.
 * input treats the first touch on the right half of the screen as the positive answer and on the
 * left half as the negative one.
 */
package hud;

import I18n.I18nManager;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

import script.objects.ConditionSO;
import script.objects.DialogQuestionSO;

import utils.DrawUtils;
import utils.FontLoader;
import utils.FontUtils;
import utils.IActionResolver;

public class DialogQuestionMobile extends Dialog {
    /**
     * Larger answer font; it is only assigned in resize, so it stays null until resize has run.
     */
    protected BitmapFont textFontBig;

    private final DialogQuestionSO dso;
    private final String positiveText;
    private final String negativeText;

    public DialogQuestionMobile(final String id, final boolean avatorRight, final String avatar,
                                final String avatarName,
                                final float avatarScalefactor, final DialogQuestionSO dso) {
        super(id, avatorRight, avatar, avatarName, avatarScalefactor, null);
        this.dso = dso;
        positiveText = I18nManager.getDialog(dso.positiveID);
        negativeText = I18nManager.getDialog(dso.negativeID);
    }

    @Override
    public void drawScreenSpace(final SpriteBatch sb, final Camera c) {
        final float bottom = -Gdx.graphics.getHeight() / 2;
        final float left = -Gdx.graphics.getWidth() / 2;
        final float right = Gdx.graphics.getWidth() / 2;

        // Same width-based zoom factor as the desktop dialog, so width 1280 gives 15.
        int zoomfactor = (int) Math.floor((Gdx.graphics.getWidth() + 84) / 100f + 1.4f);
        if (avatar != null) {
            final float avatarWidth = avatar.getRegionWidth() * zoomfactor * 2 * avatarScalefactor;
            final float avatarHeight = avatar.getRegionHeight() * zoomfactor * 2 * avatarScalefactor;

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

        // Box width and x offset follow the desktop rules, so an avatar on the left moves the box
        // to the right.
        float bgWidth = Gdx.graphics.getWidth() - zoomfactor * 2;
        if (avatar != null) {
            bgWidth = Gdx.graphics.getWidth() - zoomfactor * 15;
        }

        float bgXOffset = zoomfactor * 1;
        final float bgYOffset = zoomfactor * 1;
        if (avatar != null) {
            if (!avatorRight) {
                bgXOffset = Gdx.graphics.getWidth() - bgWidth - zoomfactor * 1;
            }
        }
        final float bgHeight = textFont.getLineHeight() * 2 + zoomfactor * 2;

        bg.draw(sb, left + bgXOffset, bottom + bgYOffset, bgWidth, bgHeight);

        final float textXOffset = zoomfactor * 1 + bgXOffset + 10.f;
        final float textYOffset = zoomfactor * 1 + bgHeight - textFont.getLineHeight() - zoomfactor * 1 - 10.f;
        final float textWidth = bgWidth - zoomfactor * 3;
        DrawUtils.drawTextWrapped(sb, textFont, text, left + textXOffset, bottom + textYOffset, textWidth,
                Align.center);
        // The negative answer sits a quarter width from the left edge and the positive one a
        // quarter width left of the text's right end. This matches the screen halves that input
        // maps to each answer.
        DrawUtils.drawText(sb, textFontBig, negativeText, left + Gdx.graphics.getWidth() / 4,
                bottom + textYOffset - textFontBig.getLineHeight(), Align.left);
        DrawUtils.drawText(sb, textFontBig, positiveText, left + textWidth - Gdx.graphics.getWidth() / 4,
                bottom + textYOffset - textFontBig.getLineHeight(),
                Align.left);
    }

    @Override
    public void input(final IActionResolver ar) {
        // Only the frame of a new touch counts, so holding a finger down answers once. A touch
        // exactly on the centre column picks neither answer and leaves the dialog open.
        if (Gdx.input.justTouched()) {
            if (Gdx.input.getX() > Gdx.graphics.getWidth() / 2) {
                dso.setAnswer(ConditionSO.Condition.True);
                finished = true;
            } else if (Gdx.input.getX() < Gdx.graphics.getWidth() / 2) {
                dso.setAnswer(ConditionSO.Condition.False);
                finished = true;
            }
        }
    }

    @Override
    public void resize() {
        // The parent resize runs first. The big font is then reloaded at a size scaled for the
        // current screen and set to opaque black.
        super.resize();
        textFontBig = FontLoader.load("PressStart2PCustom.ttf", FontUtils.scaleFontSize(28));
        textFontBig.setColor(0, 0, 0, 1);
    }
}
