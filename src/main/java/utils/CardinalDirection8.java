/*
 * Eight compass directions listed clockwise, with North at ordinal 0.
 */
package utils;

public enum CardinalDirection8 {
	North, NorthEast, East, SouthEast, South, SouthWest, West, NorthWest
}
