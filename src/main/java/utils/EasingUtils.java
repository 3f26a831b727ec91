package utils;

/**
 * Easing utilities and other interpolation utilities.
 *
 */
public class EasingUtils {

    /**
     * Smooth Hermite interpolation.
     *
     * Derivative = 0 at 0 and 1.
     */
    public static float smoothstep(float edge0, float edge1, float x)
    {
        // Scale, bias and saturate x to 0..1 range
        x = MathUtils.clamp((x - edge0)/(edge1 - edge0));
        // Evaluate polynomial
        return x*x*(3 - 2*x);
    }



    /**
     * a + (b - a) * t
     * @param t  a value between 0 and 1
     * @return float
     */
    public static float linear(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * Input t is doubled, so the first half of 0..1 eases in and the second eases out; t=0.5
     * yields the midpoint of a and b.
     */
    public static float inOutCubic(float a, float b, float t) {
        if ((t *= 2) < 1) return ((b - a) / 2) * t * t * t + a;
        return ((b - a) / 2) * ((t -= 2) * t * t + 2) + a;
    }

    public static float outExpo(float a, float b, float t) {
        // Never reaches b exactly: at t=1 it gives a + (b-a)*(1-1/1024).
        return (float) ((b - a)  * (-Math.pow(2, -10 * t) + 1) + a);
    }

    public static float outQuad(float a, float b, float t) {
        return -(b - a) * t * (t - 2) + a;
    }

    public static float inQuad(float a, float b, float t){
        return (b - a) * t * t + a;
    }

    public static float inCubic(float a, float b, float t){
        return (b - a) * t * t * t + a;
    }



    /**
     * A value that goes 0 to 1 with a small oscillation, then returns to 0.
     *
     * @param overstep maximum allowed value over 1.
     */
    public static float overstep(float poppedUpTime,float stillTime,float popDownTime,float fullTime,float x,float overstep){

        float f = 1f;

        // Phases: rise to 1, oscillate around 1 with decaying amplitude, hold at 1, then fall
        // linearly from popDownTime to fullTime; 20 radians gives about three waves.
        if (x <= poppedUpTime){
            f = x / poppedUpTime;
        }else if (x <= stillTime){
            float pp = (x - poppedUpTime) / (stillTime - poppedUpTime);
            f = 1f + (float)Math.sin(20 * pp) * overstep * (1f - pp)  ;
        }else if (x > popDownTime){
            float pp = (x - popDownTime) / (fullTime - popDownTime);
            f = 1f - pp;
        }

        return f;
    }
}
