/*
 * Maps angles in radians to one of eight Direction8 values and back: discretizeDirection picks the
 * 45-degree sector around an angle, and getRotationFromDirection returns each sector's centre
 * angle.
 */
package utils;

public class Direction8Utils {


    /**
     * The loops first bring any finite angle into 0..2π; exactly 2π is left as is and still lands
     * in Right.
     */
    public static Direction8 discretizeDirection(float dir){
        // make sure dir is in 0 .. PI * 2 range
        while (dir > Math.PI * 2) dir -= (Math.PI * 2);
        while (dir < 0) dir += (Math.PI * 2);
        // Sectors are two eighths of π wide and centred on their directions, with Right wrapping
        // around zero. Example: 1.0 lies between π/8 ≈ 0.39 and 3π/8 ≈ 1.18, so it gives UpRight.
        float piEigth = (float) (Math.PI / 8);

        return  dir < piEigth ||  dir >= piEigth * 15 ? Direction8.Right
                :  dir >= piEigth && dir < piEigth * 3 ? Direction8.UpRight
                :  dir >= piEigth * 3 && dir < piEigth * 5 ? Direction8.Up
                :  dir >= piEigth * 5 && dir < piEigth * 7 ? Direction8.UpLeft
                :  dir >= piEigth * 7 && dir < piEigth * 9 ? Direction8.Left
                :  dir >= piEigth * 9 && dir < piEigth * 11 ? Direction8.DownLeft
                :  dir >= piEigth * 11 && dir < piEigth * 13 ? Direction8.Down
                :  Direction8.DownRight;

    }

    public static float getRotationFromDirection(Direction8 d){

        float rot = 0;

        switch (d) {
            case Right:
                rot = 0;
                break;
            case UpRight:
                rot = (float) Math.PI / 4;
                break;
            case Up:
                rot = (float) Math.PI / 2;
                break;
            case UpLeft:
                rot = (float) (3 * Math.PI / 4);
                break;
            case Left:
                rot = (float) Math.PI;
                break;
            case DownLeft:
                // Downward directions give negative angles, so results lie in -π..π;
                // discretizeDirection wraps -3π/4 to 5π/4, which is DownLeft again.
                rot = (float) (-3 * Math.PI / 4);
                break;
            case Down:
                rot = (float) -Math.PI / 2;
                break;
            case DownRight:
                rot = (float) -Math.PI / 4;
                break;
        }

        return rot;

    }

}
