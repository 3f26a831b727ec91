/*
 * Places transport boxes through DefaultPlacingMode, passing no constraint for the first setting
 * and half grid for the second; key 1 cycles style through the Style enum with wraparound, and
 * create assembles TransportBoxData from curPos and the chosen style.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;

import entities.TransportBox;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class TransportBoxMode extends DefaultPlacingMode {
    private TransportBox.TransportBoxData.Style style = TransportBox.TransportBoxData.Style.Wooden;

    public TransportBoxMode() {
        super(Camera.ConstraintSettings.None, Camera.ConstraintSettings.ToHalfGrid);
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                style = TransportBox.TransportBoxData.Style.values()[(style.ordinal() + 1) % TransportBox.TransportBoxData.Style.values().length];
            }
        });
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new TransportBox.TransportBoxData(curPos, 0L, style));
    }
}
