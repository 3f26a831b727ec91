/*
 * Base for scenery entities: the body is requested from Box2DUtils as a static body, isDead is
 * always false and getZ is -1. Girder and MockingBird override some of these.
 */
package entities.deco;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import utils.Box2DUtils;

public abstract class Deco<D extends Entity.EntityData> extends Entity<D> {
    public Deco(D data) {
        super(data, null);
    }

    @Override
    protected Body createBody(final Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override
    public int getZ() {
        return -1;
    }
}
