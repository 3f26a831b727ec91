/*
 * Places a programmer at the snapped cursor on each left click.
 */
package mapeditor.modes;

import camera.Camera;

import entities.factories.EntityAssembler;
import entities.npcs.Programmer;

import servicelocator.SL;

public class ProgrammerMode extends DefaultPlacingMode {
  public ProgrammerMode() {
    super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
  }

  @Override
  protected void create() {
    // The cursor vector itself is passed in, not a copy.
    SL.get(EntityAssembler.class).assemble(new Programmer.ProgrammerData(curPos, false, "", 0));
  }
}
