/*
 * Runs a stone gate that slides down once every Sliver in the level is collected and the hero acts
 * on it. The entity has two bodies: a static one carrying the hero sensor, and a separate
 * kinematic slab that is moved by velocity or teleported. A state machine goes from closed to
 * opening to open. `open(false)` plays smoke, camera shake and sound, then lowers the slab.
 * `open(true)`, or a saved opened flag at construction, jumps straight to open. Each `update`
 * refreshes the collected flag before ticking the state machine and the contact handler, and the
 * action token reads that flag.
 */
package entities;

import camera.Camera;
import camera.CameraModifierShake;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import java.util.ArrayList;
import java.util.List;

import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import persistence.player.SaveManager;

import physics.ActionTokenContactHandler;
import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class SliverGate extends Entity<SliverGate.SliverGateData> {

  /**
   * Gate slab size in world units; `HEIGHT` is also how far the slab drops, since `endPosition`
   * lies `HEIGHT` below the origin.
   */
  private static final float WIDTH = 2;
  private static final float HEIGHT = 7;
  /**
   * States used here: "closed", "opening" and "open".
   */
  private final StateMachine sm = new StateMachine();
  private final Vector2 startPosition = new Vector2();
  private final Vector2 endPosition = new Vector2();
  /**
   * Point two units above the gate origin, handed out by `getSliverDockingPosition`.
   */
  private final Vector2 sliverDockingPosition = new Vector2();
  /**
   * The slab gets its own kinematic body so it can be moved by velocity and `setTransform` while
   * the sensor on the static body stays in place.
   */
  private final Body movingBody;
  private final ActionTokenContactHandler atch;
  /**
   * Stays null until the first `update` fills it from the entity manager.
   */
  private List<Sliver> slivers = null;
  private boolean allSliversCollected = false;
  /**
   * Length of the opening state in seconds; the slab only moves during its second half.
   */
  private static final float OPEN_TIME = 5;
  public SliverGate(SliverGateData data) {
    super(data, null);
    startPosition.set(data.position);
    // For example, position (10, 20) gives end position (10, 13).
    endPosition.set(data.position.x, data.position.y - HEIGHT);
    sliverDockingPosition.set(data.position.x, data.position.y + 2);

    setRepresentation(new SliverGateRepresentation());

    movingBody = Box2DUtils.createBody(data.position, BodyDef.BodyType.KinematicBody);
    Box2DUtils.createPolygonFixture(movingBody, WIDTH, HEIGHT, new Vector2(), 0, 0,
        FC.Neutral, new FC[] {FC.Hero, FC.Boomerang}, false, this);

    // A flat 3.3 by 0.1 fixture, three units below the origin on the static body, that reacts to
    // heroes; it becomes the trigger area for the action token.
    Fixture sensor = Box2DUtils.createPolygonFixture(body, 3.3f, .1f, new Vector2(0, -3), 0, 0,
        FC.Neutral, new FC[] {FC.Hero}, true, this);
    // The handler is kept so `update` can tick it and the representation can read its highlight
    // state.
    atch = SL.get(Simulator.class).getContactListener().addHandler(
        new SimpleActionTokenContactHandler(sensor, IActor.class, new SliverGateActionToken(this)));

    sm.addState("closed", new StateMachine.BaseState() {
      public String update(float dTime) {
        super.update(dTime);
        return null;
      }
    });
    // After `OPEN_TIME` seconds this timed state switches to "open".
    sm.addState("opening", new StateMachine.TimedState(OPEN_TIME, "open") {
      public void onEnter(Object payload) {
        SL.get(ParticleManager.class).add("stoneGateSmoke1", data.position.x,
            data.position.y - 3.3f);
        Camera.addModifier(new CameraModifierShake(5.5f, 1.5f, 0.5f, 0.7f));
        SoundManager.playSound("lbigGateOpen", 1, data.position);
      }

      public String onUpdate(float dTime) {
        float rotation = 0;
        float per = percentageFinished();
        if (per > 0.5f) {
          // In the second half the speed is `HEIGHT` / (`OPEN_TIME` / 2) = 7 / 2.5 = 2.8 units per
          // second downward, covering the 7 units in 2.5 s; the open state then snaps the slab
          // exactly onto `endPosition`.
          movingBody.setLinearVelocity(0, -(startPosition.y - endPosition.y) / (OPEN_TIME / 2));
        } else {
          movingBody.setLinearVelocity(0, 0);
        }
        // The threshold (per - 0.5) * 2 is at most 0 in the first half and rises to 1 at the end,
        // so falling stones grow rarer as the slab descends.
        if (MathUtils.randomFloat() > (per - 0.5f) * 2) {
          boolean right = MathUtils.randomBool();
          float x = data.position.x + (right ? MathUtils.randomFloat(0f, 1) : -MathUtils.randomFloat(0f, 1));
          // Spawn height is spread from the top of the gate down over the full drop distance.
          float y = data.position.y + HEIGHT / 2f - MathUtils.randomFloat() * (data.position.y - endPosition.y);
          SL.get(ParticleManager.class).add("stoneGate1", x, y, right ? (float) Math.PI : rotation);
        }
        return null;
      }

    });
    sm.addState("open", new StateMachine.BaseState() {
      public void onEnter(Object payload) {
        moveToOpenPosition();
      }

    });

    // The saved flag for this sid decides the start state; entering "open" teleports the slab
    // without effects.
    if (SaveManager.isSliverGateOpened(data.sid)) {
      sm.setState("open");
    } else {
      sm.setState("closed");
    }
  }

  public void update(float dTime) {
    super.update(dTime);
    // The sliver list is built only once, so it holds the Slivers present at the first update.
    if (slivers == null) {
      slivers = new ArrayList<Sliver>();
      List<Entity<?>> allEntities = SL.get(EntityManager.class).getAll_();
      for (Entity<?> e : allEntities) {
        if (e instanceof Sliver) {
          slivers.add((Sliver) e);
        }
      }
    }
    // Recomputed every frame; with no slivers at all the flag stays true.
    allSliversCollected = true;
    for (Sliver s : slivers) {
      if (!s.isCollected()) {
        allSliversCollected = false;
      }
    }
    sm.update(dTime);
    atch.update(dTime);
  }

  protected Body createBody(Vector2 position) {
    return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
  }

  public void destroy(boolean silent) {
    super.destroy(silent);
  }

  /**
   * The gate is never reported dead, so it is not removed by death.
   */
  public boolean isDead() {
    return false;
  }

  private class SliverGateRepresentation extends Representation {
    private final TextureRegion gate = TextureLoader.loadPacked("entities", "stoneGate");
    private final TextureRegion glow = TextureLoader.loadPacked("entities", "stoneGateGlow");
    private final TextureRegion base = TextureLoader.loadPacked("entities", "stoneGateBase");
    private final TextureRegion knob = TextureLoader.loadPacked("entities", "sliverGateKnob");
    private final TextureRegion knobGlow = TextureLoader.loadPacked("entities", "sliverGateKnobGlow");

    public SliverGateRepresentation() {
      visualArea = new StaticVisualArea(d.position, 3, 8);
    }

    public void draw(MySpriteBatch sb, Camera c) {
      super.draw(sb, c);
      float shakeDX = 0;
      // While opening, the slab drawing jitters horizontally by a random offset in [-1, 1].
      if (sm.isActive("opening")) {
        shakeDX = MathUtils.randomFloat(-1, 1);
      }
      float px = getPP(movingBody.getPosition().x, -11 + shakeDX);
      float py = getPP(movingBody.getPosition().y, -31);
      DrawUtils.draw(sb, gate, px, py);
      int i = 0;
      for (Sliver s : slivers) {
        // Knobs are laid out two per row: sliver 0 at (6, 45), 1 at (12, 45), 2 at (6, 39), each
        // relative to the slab.
        int ix = i % 2;
        int iy = i / 2;
        DrawUtils.draw(sb, knob, 6 + px + ix * 6, 45 + py - iy * 6);
        if (s.isCollected()) {
          // The glow is shifted 3 left and 3 down from its knob.
          DrawUtils.draw(sb, knobGlow, 6 + px + ix * 6 - 3, 45 + py - iy * 6 - 3);
        }
        i++;
      }
      // Glow alpha follows the handler's highlight percentage; the colour is reset to white so
      // later draws are not tinted.
      if (atch.isHighlighted()) {
        sb.setColor(1, 1, 1, atch.getHighlightPercentage());
        DrawUtils.draw(sb, glow, getPP(startPosition.x, -13), getPP(startPosition.y, -35));
        sb.setColor(Color.WHITE);
      }
    }

    public void drawFront(MySpriteBatch sb, Camera c) {
      super.drawFront(sb, c);
      // The base is drawn in the front layer at the fixed start position; it does not follow the
      // slab.
      DrawUtils.draw(sb, base, getPP(startPosition.x, -11), getPP(startPosition.y, -34));
    }

    public void update(float dTime) {
      super.update(dTime);
    }
  }

  /**
   * Silent opening skips the timed animation and effects.
   */
  public void open(boolean silently) {
    if (silently) {
      sm.setState("open");
    } else {
      sm.setState("opening");
    }
  }

  public static class SliverGateData extends EntityData {
    public SliverGateData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid) {
      super(position, sid);
    }

  }

  private void moveToOpenPosition() {
    // Puts the slab exactly at the end position and stops it.
    movingBody.setTransform(endPosition, 0);
    movingBody.setLinearVelocity(0, 0);
  }

  public class SliverGateActionToken implements IActor.IActionToken {
    public final SliverGate source;

    public SliverGateActionToken(SliverGate source) {
      this.source = source;
    }

    public boolean canBeActedOn(IActor actor) {
      // Actors can use the gate only while it is closed and every gathered sliver is collected.
      return sm.isActive("closed") && allSliversCollected;
    }
  }

  @Override
  public int getZ() {
    return 10;
  }

  public boolean isOpened() {
    return sm.isActive("open");
  }

  public Vector2 getSliverDockingPosition() {
    return sliverDockingPosition;
  }
}
