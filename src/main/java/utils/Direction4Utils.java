/*
 * Converts between angles in radians and four directions. discretizeDirection sorts an angle into
 * 90-degree sectors, and getRotationFromDirection returns each direction's central angle.
 */
package utils;

public class Direction4Utils {
	
	public static Direction4 discretizeDirection(float direction) {
		
		Direction4 res = null;
		// use 90 degrees buckets
		if (Math.abs(direction) < Math.PI/4) {
			res = Direction4.Right;
		}
		else if (direction >= Math.PI/4 && direction < 3*Math.PI/4) {
			res = Direction4.Up;
		}
		else if (direction >= 3*Math.PI/4 && direction < 5*Math.PI/4) {
			res = Direction4.Left;
		}
		else {
			// Any angle outside the first three sectors, such as -π/2, is Down.
			res = Direction4.Down;
		}

		return res;
	}

	public static float getRotationFromDirection(Direction4 direction) {
		float rot = 0;
		
		switch (direction) {
			case Right:
				rot = 0;
				break;
			case Down:
				rot = (float)-Math.PI/2;
				break;
			case Left:
				rot = (float)Math.PI;
				break;
			case Up:
				rot = (float)Math.PI/2;
				break;
		}
		
		return rot;
	}

}
