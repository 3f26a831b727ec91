package utils;

/**
 * Clockwise, starting with Up at ordinal 0; the mapeditor steps through the directions by ordinal.
 */
public enum Direction8 {
	/**
	 * Adding or reordering constants changes which direction the mapeditor's ordinal stepping
	 * reaches.
	 */
	Up, UpRight, Right, DownRight, Down, DownLeft, Left, UpLeft
}
