/*
 * Holds a pusher's settings read from XML by Simple XML through the annotated constructor: start
 * and end points, near and far values, a direction and a strength.
 */
package camera;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Pusher {
    @Element
    final Vector2 start = new Vector2();
    @Element
    final Vector2 end = new Vector2();

    @Attribute
    float near, far, direction, strength;

    public Pusher(
            @Attribute(name = "near") float near,
            @Attribute(name = "far") float far,
            @Element(name = "start") Vector2 start,
            @Element(name = "end") Vector2 end,
            @Attribute(name = "direction") float direction,
            @Attribute(name = "strength") float strength) {
        this.near = near;
        this.far = far;
        // The vector fields are final, so the constructor copies the parsed coordinates into them
        // with set rather than keeping the passed instances.
        this.start.set(start);
        this.end.set(end);
        this.direction = direction;
        this.strength = strength;
    }
}
