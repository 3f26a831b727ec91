/*
 * Maps an angle in radians, counter-clockwise from east, to one of eight compass directions using
 * 45-degree sectors centred on each direction. Example: π/4 ≈ 0.785 lies in [π/8, 3π/8) and gives
 * NorthEast.
 */
package utils;

public class CardinalDirection8Utils {

public static CardinalDirection8 discretizeDirection(float direction) {
		
		CardinalDirection8 res = null;
		// use 45 degrees buckets
		if (Math.abs(direction) < Math.PI/8) {
			res = CardinalDirection8.East; // E
		}
		else if (direction >= Math.PI/8 && direction < 3*Math.PI/8) {
			res = CardinalDirection8.NorthEast; // NE
		}
		else if (direction >= 3*Math.PI/8 && direction < 5*Math.PI/8) {
			res = CardinalDirection8.North; // N
		}
		else if (direction >= 5*Math.PI/8 && direction < 7*Math.PI/8) {
			res = CardinalDirection8.NorthWest; // NW
		}
		else if (direction >= -3*Math.PI/8 && direction < -Math.PI/8) {
			res = CardinalDirection8.SouthEast; // SE
		}
		else if (direction >= -5*Math.PI/8 && direction < -3*Math.PI/8) {
			res = CardinalDirection8.South; // S
		}
		else if (direction >= -7*Math.PI/8 && direction < -5*Math.PI/8) {
			res = CardinalDirection8.SouthWest; // SW
		}
		else {
			// Whatever is left, angles at or beyond 7π/8 on either side, is West.
			res = CardinalDirection8.West; // W
		}

		return res;
	}
}
