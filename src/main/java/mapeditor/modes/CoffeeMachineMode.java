/*
 * Places a coffee machine at the snapped cursor each time the left mouse button is clicked.
 */
package mapeditor.modes;

import camera.Camera;

import entities.factories.EntityAssembler;
import entities.npcs.CoffeeMachine;

import servicelocator.SL;

public class CoffeeMachineMode extends DefaultPlacingMode {
  public CoffeeMachineMode() {
    super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
  }

  @Override
  protected void create() {
    // The data gets the live cursor vector, which update keeps snapping horizontally to the half
    // grid and vertically to the full grid.
    SL.get(EntityAssembler.class).assemble(new CoffeeMachine.CoffeeMachineData(curPos, true, "", 0L));
  }
}
