/*
 * Holds a camera attraction point that Simple XML can load, with near and far as attributes and
 * position as a child element, all bound through the constructor's annotated parameters. It always
 * reports itself active. getPosition returns the internal vector itself.
 */
package camera;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Attractor implements IAttractor {
    @Element
    private final Vector2 position = new Vector2();
    @Attribute
    private final float near;
    @Attribute
    private final float far;

    public Attractor(@Attribute(name = "near") float near, @Attribute(name = "far") float far, @Element(name = "position") Vector2 position) {
        this.near = near;
        this.far = far;
        // Copies the coordinates, so later changes to the caller's vector do not move this point.
        this.position.set(position);
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public float getNear() {
        return near;
    }

    @Override
    public float getFar() {
        return far;
    }

    @Override
    public Vector2 getPosition() {
        return position;
    }
}
