/*
 * Places a static sprite in the world whose animation and visibility are changed by script objects
 * addressed to its sid. actOn writes the shared animation and hidden fields. The inner
 * representation reads those fields every frame: update hands the animation name to its Animator
 * and sizes the visual area from the current frame, and draw leaves the sprite out while it is
 * hidden. The data class holds the starting animation and an optional draw order, both read from
 * XML attributes.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.HideSO;
import script.objects.PlayAnimationSO;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.MySpriteBatch;

public class AnimatedEntity extends Entity<AnimatedEntity.AnimatedEntityData> implements IScriptable {
    /**
     * Starts empty and is replaced in the constructor by the default animation; update only
     * applies names that are neither null nor empty.
     */
    private String animation = "";
    private boolean hidden = false;

    public AnimatedEntity(AnimatedEntityData data, IDestroyCallback destroyCallback) {
        super(data, destroyCallback);
        setRepresentation(new AnimatedEntityRepresentation());
        animation = data.defaultAnimation;
    }

    @Override
    public int getZ() {
        // The XML zIndex, or 0 when the three-argument data constructor is used.
        return d.zIndex;
    }

    @Override
    protected Body createBody(Vector2 position) {
        // A static body, so physics never moves it and d.position stays where the data put it.
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    @Override
    public boolean isDead() {
        // Always false, so the entity is never removed by this check.
        return false;
    }

    @Override
    public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
        if(so instanceof PlayAnimationSO) {
            PlayAnimationSO paso = (PlayAnimationSO) so;

            // Commands carrying another sid are ignored, so several animated entities can share
            // one script.
            if(paso.sid == d.sid) {
                animation = paso.animation;

                // An empty name means "back to default": with defaultAnimation "idle", a
                // PlayAnimationSO with "" leaves animation as "idle".
                if(animation.equals("")) {
                    animation = d.defaultAnimation;
                }
            }
        } else if(so instanceof HideSO) {
            HideSO hso = (HideSO) so;

            if(hso.sid == d.sid) {
                // enable true hides the sprite and false shows it again; the animator keeps
                // updating while hidden.
                hidden = hso.enable;
            }
        }

        // Both commands complete at once, so no pause hook is returned to the script manager.
        return null;
    }

    public static class AnimatedEntityData extends EntityData {
        @Attribute
        public final String defaultAnimation;

        @Attribute(required = false)
        public final int zIndex;

        /**
         * Used when the zIndex attribute is absent; delegates with zIndex 0.
         */
        public AnimatedEntityData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid, @Attribute(name="defaultAnimation") String defaultAnimation) {
            this(position, sid, defaultAnimation, 0);
        }

        public AnimatedEntityData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid, @Attribute(name="defaultAnimation") String defaultAnimation, @Attribute(name="zIndex", required = false) int zIndex) {
            super(position, sid);
            this.defaultAnimation = defaultAnimation;
            this.zIndex = zIndex;
        }
    }

    private class AnimatedEntityRepresentation extends Representation {
        private final Animator animator = new Animator();

        public AnimatedEntityRepresentation() {
            // The area follows d.position through the callback; 999 by 999 is only a starting size
            // that the first update replaces.
            visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 999, 999);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            if(!hidden) {
                animator.draw(sb, getPP(d.position.x, 0), getPP(d.position.y, 0));
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);

            animator.update(dTime);

            // Setting the animation every frame makes a change from actOn visible on the next
            // update. Afterwards the visual area is resized to the frame size divided by 8, so a
            // 32 by 16 frame gives a 4 by 2 area.
            if(animation != null && !animation.isEmpty()) {
                animator.set(animation);
            }

            ((DynamicVisualArea) visualArea).setSize(animator.getWidth() / 8.0f, animator.getHeight() / 8.0f);
        }
    }
}
