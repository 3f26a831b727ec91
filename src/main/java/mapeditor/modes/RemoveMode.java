/*
 * On each click, asks the EntityManager from the service locator to destroy what lies at the
 * unconstrained mouse world position; the mode's key is "R".
 */
package mapeditor.modes;

import camera.Camera;

import entities.EntityManager;

import servicelocator.SL;

import utils.Screen;

public class RemoveMode extends MapeditorMode {
    @Override
    public Screen handleClick(Camera c) {
        SL.get(EntityManager.class).destroyAt_(
                c.getMouseLocationInWorldCoordsX(Camera.ConstraintSettings.None),
                c.getMouseLocationInWorldCoordsY(Camera.ConstraintSettings.None));
        return null;
    }

    @Override
    public String getKey() {
        return "R";
    }
}
