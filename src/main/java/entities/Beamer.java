/*
 * A teleporter pad that also serves as a hero spawn point and can be used only after it is
 * switched on. A fixture on the body is watched by a contact handler that offers an action token,
 * and the token accepts actors only while on is true. initiateBeaming stores a callback and runs
 * the state machine from initiateBeam (2 s, fade to white and a sound) to beam (2 s, particles,
 * fade back) to idle. The callback fires when beam is left. open and close choose the door
 * animation, and closing with the hero inside raises the draw order.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import curtain.Curtain;

import darkness.Darkness;

import entities.hero.Hero;
import entities.spawn.ISpawnpoint;
import entities.spawn.SpawnInfo;

import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Beamer extends Entity<Beamer.BeamerData> implements ISpawnpoint {
    /**
     * Called once, when the beam state ends.
     */
    public interface OnBeamCB {
        void onBeam();
    }

    public static class BeamerData extends EntityData {
        @Attribute
        public final String name;

        public BeamerData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid, @Attribute(name="name") String name) {
            super(position, sid);
            this.name = name;
        }
    }

    /**
     * canBeActedOn reads on at call time, so switching the beamer on enables interaction without
     * registering the handler again.
     */
    public class BeamerActionToken implements IActor.IActionToken {
        public final Beamer source;

        public BeamerActionToken(Beamer source) {
            this.source = source;
        }

        @Override
        public boolean canBeActedOn(IActor actor) {
            return on;
        }
    }

    /**
     * isOpen only picks the door animation; withHeroInside only picks the z order.
     */
    private boolean isOpen = false;
    private boolean withHeroInside = false;
    private boolean on = false;
    private final StateMachine sm = new StateMachine();
    private OnBeamCB onBeam = null;
    private final SimpleActionTokenContactHandler atch;
    private final SpawnInfo spawnInfo;

    public Beamer(BeamerData data) {
        super(data, null);
        setRepresentation(new BeamerRepresentation());

        // The contact handler watches this fixture, so its 3 by 3 size sets where the hero can
        // interact.
        Fixture main = Box2DUtils.createPolygonFixture(body, 3, 3, new Vector2(), 0.0f, 0.0f, FC.Neutral, new FC[]{FC.Hero}, true, this);

        atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(main, IActor.class, new BeamerActionToken(this)));

        // The hero spawns half a unit below the beamer position; nothing extra happens on spawn.
        spawnInfo = new SpawnInfo(MathUtils.offsetVector2(data.position, 0, -0.5f), Hero.AppearType.Beamer, true, data.sid) {
            @Override
            public void onSpawn() {
            }
        };


        sm.addState("idle", new StateMachine.BaseState());
        // After 2 s it moves to beam. The fade lasts 2.1 s, so it is still running slightly when
        // the particles appear.
        sm.addState("initiateBeam", new StateMachine.TimedState(2.0f, "beam") {
            @Override
            public void onEnter(Object payload) {
                SL.get(Curtain.class).setFade(2.1f, Curtain.FadeType.ToWhite);

                SoundManager.playOmnipresentSound("beamerActivate", 0.5f);
            }
        });
        // Beam lasts 2 s and then returns to idle, which has no behaviour of its own.
        sm.addState("beam", new StateMachine.TimedState(2.0f, "idle") {
            @Override
            public void onEnter(Object payload) {
                // Two side bursts half a unit left and right of centre, the left one turned by PI
                // to face the other way, plus a centre burst, all one unit below the position.
                SL.get(ParticleManager.class).add("beamSideExplosion1", data.position.x + 0.5f, data.position.y - 1.0f);
                SL.get(ParticleManager.class).add("beamSideExplosion1", data.position.x - 0.5f, data.position.y - 1.0f, (float) Math.PI);
                SL.get(ParticleManager.class).add("beamCenterExplosion1", data.position.x, data.position.y - 1.0f);

                SL.get(Curtain.class).setFade(1.5f, Curtain.FadeType.ToInv);
            }

            @Override
            public void onLeave() {
                // onBeam is the callback stored by initiateBeaming, so the callback runs only
                // after the pillar animation has finished.
                onBeam.onBeam();
            }
        });
    }

    public void open() {
        isOpen = true;

        withHeroInside = false;

        // getZ depends on withHeroInside, so the draw order is sorted again after each change.
        requestResortZ();
    }

    public void close(boolean isHeroInside) {
        isOpen = false;

        withHeroInside = isHeroInside;

        // close(true) lifts the beamer to z 10, which draws it over a hero standing inside;
        // close(false) puts it back to 0.
        requestResortZ();
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);

        // The handler's per-frame update drives the highlight used by the glow in draw.
        atch.update(dTime);

        sm.update(dTime);
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override
    public int getZ() {
        return withHeroInside ? 10 : 0;
    }

    /**
     * silently only suppresses the sound; the glow particle and the light keyed by this sid are
     * added either way.
     */
    public void switchOn(boolean silently) {
        on = true;

        SL.get(ParticleManager.class).add("beamerGlow1", d.position.x, d.position.y + 1.4f);
        SL.get(Darkness.class).addLight(d.position.x, d.position.y, Darkness.LightSize.Small, null, d.sid);

        if(!silently) {
            SoundManager.playSound("beamer/activate", 1.0f, d.position);
        }
    }

    @Override
    public SpawnInfo getSpawnInfo() {
        return spawnInfo;
    }

    public void initiateBeaming(OnBeamCB onBeam) {
        this.onBeam = onBeam;
        // Entering initiateBeam starts the fade and sound; nothing else is needed to reach beam
        // and idle.
        sm.setState("initiateBeam");
    }

    private class BeamerRepresentation extends Representation {
        private final Animator beamer = new Animator();
        private final Animator light = new Animator();
        private final TextureRegion glow = TextureLoader.loadPacked("entities", "beamerGlow");
        private final TextureRegion lightPillar = TextureLoader.loadPacked("entities", "beamerLightPillar");

        public BeamerRepresentation() {
            visualArea = new StaticVisualArea(d.position, 3, 3);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            float px = getPPR(d.position.x, 0);
            float py = getPPR(d.position.y, 0);

            if(sm.isActive("beam")) {
                // The pillar widens and fades over the beam state: at p = 0.5 the width is 26 and
                // alpha 0.25; at p = 1 the width is 51 and alpha 0.
                float p = sm.percentageFinished();
                float w = 1.0f + 50.0f * p;
                sb.setColor(1.0f, 1.0f, 1.0f, (1.0f - p) * (1.0f - p));
                // A 1200-tall strip whose vertical centre is 12 below py, since it spans py - 612
                // to py + 588.
                DrawUtils.drawStretched(sb, lightPillar, px - w / 2.0f, py  - 12.0f - 600.0f, w, 1200.0f);
                sb.setColor(Color.WHITE);
            }

            // Glow alpha follows the handler's highlight percentage, and the color is reset so
            // later sprites are not tinted.
            if(atch.isHighlighted()) {
                sb.setColor(1.0f, 1.0f, 1.0f, atch.getHighlightPercentage());
                DrawUtils.draw(sb, glow, px - 17.0f, py - 17.0f);
                sb.setColor(Color.WHITE);
            }

            // The light animator sits 12 above the beamer body sprite.
            beamer.draw(sb, px, py + 1.0f);
            light.draw(sb, px, py + 12.0f);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);

            // Animations are chosen from the flags every frame, so open, close and switchOn need
            // no direct access to the representation.
            if(isOpen) {
                beamer.set("beamerOpen");
            } else {
                beamer.set("beamerClosed");
            }

            if(on) {
                light.set("beamerLightOn");
            } else {
                light.set("beamerLightOff");
            }
        }
    }
}
