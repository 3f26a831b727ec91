package utils;

/**
 * Fixture category. Box2DUtils turns the ordinal into one bit of the 16-bit filter, so there may
 * be at most 16 constants.
 */
public enum FC {
	/**
	 * 13 constants, so three of the 16 filter bits remain free.
	 */
	Solid, SolidAndBackdrop, Hero, Enemy, Neutral, Boomerang, Worm, Wisp, WispGrab, Fluid, Chunk, Rail, Wind
}
