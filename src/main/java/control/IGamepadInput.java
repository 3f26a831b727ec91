/*
 * Polled gamepad state, one boolean per button or direction.
 */
package control;

public interface IGamepadInput {
	
	boolean getLeft();
	boolean getRight();
	boolean getJump();
	boolean getShoot();
	boolean getUp();
	boolean getDown();
	boolean getMinimap();

}
