/*
 * A one-time switch for a linked Beamer. The hero can act on the console while it is off.
 * Switching it on also switches on the beamer and adds a light at the console. The beamer
 * reference is resolved from the serialized beamer data when entities are linked, so switchOn
 * relies on that link. The representation shows the on or off animation, plus a glow driven by the
 * contact handler's highlight.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import darkness.Darkness;

import java.util.HashMap;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.ActionTokenContactHandler;
import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class BeamerConsole extends Entity<BeamerConsole.BeamerConsoleData> {
    public static class BeamerConsoleData extends EntityData {
        /**
         * Not serialized; filled by incrementalLink using beamerData as the key.
         */
        private Beamer beamer;

        @Element
        private final Beamer.BeamerData beamerData;

        public BeamerConsoleData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid, @Element(name="beamerData") Beamer.BeamerData bd) {
            super(position, sid);
            beamerData = bd;
        }

        @Override
        public void incrementalLink(HashMap<EntityData, Entity<?>> linkData) {
            // Looks up the entity created from the beamer's data object; HashMap.get returns null
            // when no entity is mapped to that key.
            beamer = (Beamer) linkData.get(beamerData);
        }

        @Override
        public int getPersistencePriority() {
            return -1;
        }
    }

    public class BeamerConsoleActionToken implements IActor.IActionToken {
        public final BeamerConsole source;

        public BeamerConsoleActionToken(BeamerConsole source) {
            this.source = source;
        }

        @Override
        public boolean canBeActedOn(IActor actor) {
            // Offered only while the console is off, so it can be used once.
            return !on;
        }
    }

    private boolean on = false;
    private final ActionTokenContactHandler atch;

    public BeamerConsole(BeamerConsoleData data, boolean alreadyOn) {
        super(data, null);

        // switchOn touches d.beamer and the darkness, not the representation or the handler, so it
        // may run before they exist. It does need the beamer linked already.
        if(alreadyOn) {
            switchOn(true);
        }

        setRepresentation(new BeamerConsoleRepresentation());

        // A 1 by 1 fixture, so the hero must be close to interact.
        Fixture main = Box2DUtils.createPolygonFixture(body, 1, 1, new Vector2(), 0.0f, 0.0f, FC.Neutral, new FC[]{FC.Hero}, true, this);

        // Adding the handler to the contact listener returns it, and the value is kept so update
        // and the glow can read it.
        atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(main, IActor.class, new BeamerConsoleActionToken(this)));
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);

        atch.update(dTime);
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    @Override
    public boolean isDead() {
        return false;
    }

    public boolean isSwitchedOn() {
        return on;
    }

    public void switchOn(boolean silently) {
        // The beamer is switched on first with the same silently flag; the console's own light is
        // keyed by the console's sid.
        d.beamer.switchOn(silently);

        SL.get(Darkness.class).addLight(d.position.x, d.position.y, Darkness.LightSize.Small, null, d.sid);

        on = true;
    }

    private class BeamerConsoleRepresentation extends Representation {
        private final Animator console = new Animator();
        private final TextureRegion glow = TextureLoader.loadPacked("entities", "beamerConsoleGlow");

        public BeamerConsoleRepresentation() {
            visualArea = new StaticVisualArea(d.position, 3, 3);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            if(atch.isHighlighted()) {
                sb.setColor(1.0f, 1.0f, 1.0f, atch.getHighlightPercentage());
                DrawUtils.draw(sb, glow, getPP(d.position.x, -16), getPP(d.position.y, -13));
                sb.setColor(Color.WHITE);
            }

            console.draw(sb, getPP(d.position.x, 0), getPP(d.position.y, 0));
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);

            // Chosen from on every frame; once on it stays on, since nothing resets the flag.
            if(on) {
                console.set("beamerConsoleOn");
            } else {
                console.set("beamerConsoleOff");
            }
        }
    }
}
