/*
 * Mobile base for the action resolver: it builds touch controls sized from a physical button width
 * and hands out a single in-app purchase wrapper.
 */
package control;

import com.badlogic.gdx.Gdx;

import iap.IAPWrapperGdxPay;

import utils.IActionResolver;

public abstract class ActionResolverMobile implements IActionResolver {
    private final IAPWrapperGdxPay iap = new IAPWrapperGdxPay();

    public abstract float getControlButtonWidthCM();

    @Override
    public Control getControls() {
        // Centimetres times 10 gives millimetres, e.g. 1.5 cm becomes 15 mm; once converted to
        // pixels it is capped at a quarter of the screen width so the four bottom buttons fit.
        float mobileButtonSize = getControlButtonWidthCM() * 10;
        return new MobileControl(Math.min(convertMMtoPixels(mobileButtonSize), Gdx.graphics.getWidth()
                / 4));
    }

    @Override
    public IAPWrapperGdxPay getIAP() {
        return iap;
    }
}
