/*
 * Four screen directions; unlike Direction8, the order is not clockwise.
 */
package utils;

public enum Direction4 {
	Up, Down, Left, Right
}
