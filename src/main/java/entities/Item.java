/*
 * Places a pickup at a fixed point that the hero gathers by touching it. The constructor builds a
 * static body with a 0.5 circle fixture and, unless the item starts collected, registers a hero
 * contact handler, a glow particle effect and a light. The handler and the glow both end once
 * isCollected turns true. collect gives the item to the hero and sets that flag, which also stops
 * the inner representation from bobbing and drawing it. The item also acts as a spawn point offset
 * by -1 on y from its position.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import darkness.Darkness;

import entities.hero.Hero;
import entities.spawn.ISpawnpoint;
import entities.spawn.SpawnInfo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Item extends Entity<Item.ItemData> implements ISpawnpoint {
    /**
     * Shared by the contact handler, the particle remove checker and the representation; nothing
     * shown sets it back to false.
     */
    private boolean isCollected = false;
    private final SpawnInfo spawnInfo;

    public Item(ItemData data, boolean alreadyCollected) {

        super(data, null);

        this.isCollected = alreadyCollected;

        // The spawn point sits 1 below the item on y and keeps its facing and sid; onSpawn does
        // nothing.
        spawnInfo = new SpawnInfo(MathUtils.offsetVector2(data.position, 0, -1f), Hero.AppearType.Instantly, data.facingRight, data.sid) {
            @Override
            public void onSpawn() { }
        };

        this.setRepresentation(new ItemRepresentation());

        // Tagged FC.Enemy with FC.Hero as its only listed partner, so contact with the hero is
        // what drives collection.
        Fixture main = Box2DUtils.createCircleFixture(
                this.body,
                0.5f,
                new Vector2(),
                0,
                0,
                FC.Enemy,
                new FC[]{FC.Hero},
                true,
                this
        );

        // Only create a contactlistener when item has not already been collected
        if (!isCollected) {
            // removeMe reports isCollected, so the handler is dropped after the first collect and
            // a second hero contact cannot reach the assert in collect.
            SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
                @Override
                public boolean removeMe() {
                    return isCollected;
                }

                @Override
                public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
                    collect(e);
                }
            });
        }

        // Don't add a particle effect after item has been collected
        if (!isCollected) {
            // The glow is removed as soon as the item is collected and is never paused.
            SL.get(ParticleManager.class).add("keyGlow1", data.position.x, data.position.y, new ParticleManager.RemoveChecker() {
                @Override
                public boolean shouldRemove() {
                    return isCollected;
                }
            }, new ParticleManager.PauseChecker() {
                @Override
                public boolean isPaused() {
                    return false;
                }
            });
        }

        // Don't add a light after item has been collected
        if (!isCollected) {
            // The light is keyed by sid so destroy can remove it with the same id.
            SL.get(Darkness.class).addLight(data.position.x, data.position.y, Darkness.LightSize.Medium, "lightDiamond", data.sid);
        }
    }

    @Override
    public void update(float dTime) {


        super.update(dTime);
    }

    /**
     * Precondition: not yet collected. The flag is set last, after the burst effect is added and
     * the hero receives this item.
     */
    public void collect(Hero h) {
        assert !isCollected;
        SL.get(ParticleManager.class).add("diamondCollect1", d.position.x, d.position.y);
        h.addItem(this);
        isCollected = true;
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    @Override
    public void destroy(boolean silent) {

        super.destroy(silent);

        // Runs whether or not the constructor added a light, for example when the item was created
        // already collected.
        SL.get(Darkness.class).removeLight(d.sid);
    }

    @Override
    public boolean isDead() {
        // Collection only hides the item, so it never reports itself dead.
        return false;
    }

    @Override
    public SpawnInfo getSpawnInfo(){
        return spawnInfo;
    }

    public String getName() {
        return d.name;
    }

    private class ItemRepresentation extends Entity.Representation {
        private float rot = 0;

        private final TextureRegion shine = TextureLoader.loadPacked("entities", "diamondYellowShine");
        private final TextureRegion sign;

        public ItemRepresentation() {
            // Drawing area of 2 by 2 around the item's position.
            this.visualArea = new StaticVisualArea(d.position, 2, 2);
            sign = TextureLoader.loadPacked("entities", d.name);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);

            if (!isCollected) {

                // Bob offset in the range -1.8 to 1.8. For example, after about 1.57 s of
                // accumulated rot, sin is 1 and dy is 1.8.
                float dy = ((float)Math.sin(rot)) * 1.8f;

                // The shine spins by rot while bobbing with dy.
                DrawUtils.draw(
                        sb,
                        shine,
                        getPP(getPosition().x, 0),
                        getPP(getPosition().y, dy),
                        rot
                );

                // The sign uses the same bob offset but is drawn unrotated, on top of the shine.
                DrawUtils.draw(
                        sb,
                        sign,
                        getPP(getPosition().x, 0),
                        getPP(getPosition().y, dy),
                        0
                );
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);

            if (!isCollected) {
                // rot only advances while uncollected, so the bob repeats every 2π (about 6.28)
                // seconds of game time.
                rot += dTime;
            }
        }
    }

    public static class ItemData extends Entity.EntityData {
        @Attribute public boolean facingRight;
        @Attribute public String name;

        /**
         * Annotated so Simple XML can build the data from a position element and the sid,
         * facingRight and name attributes.
         */
        public ItemData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid, @Attribute(name = "facingRight") boolean facingRight, @Attribute(name = "name") String name) {

            super(position, sid);
            this.facingRight = facingRight;
            this.name = name;
        }
    }
}
