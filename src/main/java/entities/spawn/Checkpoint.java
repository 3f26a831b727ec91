/*
 * Places a static checkpoint that lights its spot and watches a tall sensor for the hero. When the
 * hero enters while the checkpoint is active, it registers itself as the hero's checkpoint with a
 * particle burst and a sound. Each update handles that sensor edge first, then refreshes isLast
 * from SpawnpointManager, then runs the configured script once if a spawn here raised
 * activateScript. Scripts switch it on or off through actOn. The representation draws a faint hero
 * over the base while this is the last-used spawnpoint.
 */
package entities.spawn;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import darkness.Darkness;

import entities.Entity;
import entities.hero.Hero;

import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.ActivateCheckpointSO;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Checkpoint extends Entity<Checkpoint.CheckpointData> implements ISpawnpoint, IScriptable {
  /**
   * Mirrors SpawnpointManager.isLast for this checkpoint and is refreshed at the end of each
   * update; it suppresses the effects on re-entry and selects the ghost drawing.
   */
  private boolean isLast = false;

  @Override public SpawnInfo getSpawnInfo() {
    // The position passed in is the spawnPosition field itself, and onSpawn only raises a flag, so
    // the script runs in the next update rather than during spawning.
    return new SpawnInfo(spawnPosition, Hero.AppearType.Instantly, d.facingRight, d.sid) {
      @Override public void onSpawn() {
        activateScript = true;
      }
    };
  }

  @Override
  protected Body createBody(Vector2 position) {
    return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
  }

  /**
   * Set once in the constructor to 0.89 units above the checkpoint's position.
   */
  private final Vector2 spawnPosition = new Vector2();

  /**
   * True while the hero is counted as inside after activation, so activation fires once per entry
   * rather than every frame.
   */
  private boolean isHit = false;
  private boolean activateScript = false;
  private final FixtureFixtureContactHandler<Hero> sensorCH;

  public Checkpoint(CheckpointData d) {
    super(d, null);

    setRepresentation(new CheckpointRepresentation());

    // light
    SL.get(Darkness.class).addLight(d.position.x, d.position.y, Darkness.LightSize.Small, null, d.sid);

    // Fixtures
    Fixture sensor = Box2DUtils.createPolygonFixture(body, 0.3f, 5.0f, new Vector2(0, 2.5f), 0, 0, FC.Hero, new FC[]{FC.Hero}, true, this);
    sensorCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(sensor, Hero.class) {
      @Override
      public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
        super.onBegin(c, a, b, e);
      }

      @Override
      public boolean removeMe() {
        // Keeps the handler registered for the checkpoint's whole life.
        return false;
      }
    });

    spawnPosition.set(d.position.x, d.position.y + 0.89f);
  }

  @Override
  public boolean isDead() {
    return false;
  }

  @Override
  public void update(float dTime) {
    super.update(dTime);

    // Edge detection: an inactive checkpoint leaves isHit false, so if a script activates it while
    // the hero is still inside, it fires on the next update.
    if (sensorCH.isHitting() && !isHit) {
      if (d.active) {
        sensorCH.getFirstHit().setCheckpoint(this);

        // isLast still holds the previous update's value here, so walking back into the current
        // checkpoint gives no particles or sound; Hidden checkpoints never show them.
        if (d.style == CheckpointData.Style.Default && !isLast) {
          SL.get(ParticleManager.class).add("checkpointSpawn1", d.position.x, d.position.y);
          SoundManager.playSound("checkpoint", 1f, d.position);
        }

        isHit = true;
      }
    } else if (!sensorCH.isHitting() && isHit) {
      isHit = false;
    }

    if (SL.get(SpawnpointManager.class).isLast(this)) {
      isLast = true;
    } else {
      isLast = false;
    }

    if (activateScript) {
      // Script defaults to empty in the data, in which case nothing is set.
      if (!d.script.isEmpty()) {
        SL.get(ScriptManager.class).setScript(d.script);
      }
      activateScript = false;
    }
  }

  @Override
  public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
    if (so instanceof ActivateCheckpointSO) {
      ActivateCheckpointSO acso = (ActivateCheckpointSO) so;
      // Only objects carrying this checkpoint's sid change it; the method returns null in every
      // case.
      if (acso.sid == d.sid) {
        d.active = acso.activate;
      }
    }
    return null;
  }

  public static class CheckpointData extends EntityData {
    public enum Style {
      Default, Hidden
    }

    @Attribute
    private final boolean facingRight;
    @Attribute(required = false)
    private final Style style;
    @Attribute(required = false)
    private Boolean active;
    @Attribute(required = false)
    private String script;

    public CheckpointData(
          @Element(name = "position") Vector2 position,
          @Attribute(name = "facingRight") boolean facingRight,
          @Attribute(name = "sid") long sid,
          @Attribute(name = "style", required = false) Style style,
          @Attribute(name = "active", required = false) Boolean active,
          @Attribute(name = "script", required = false) String script) {
      super(position, sid);

      this.facingRight = facingRight;

      this.style = style == null ? Style.Default : style;
      // Omitted attributes become Default style, active and no script, so later code never meets
      // null here.
      this.active = active == null ? true : active;
      this.script = script == null ? "" : script;
    }
  }

  private class CheckpointRepresentation extends Representation {
    private final TextureRegion base = TextureLoader.loadPacked("entities", "checkpointBase");
    private final TextureRegion hero = new TextureRegion(TextureLoader.loadPacked("entities", "hero"), 0, 0, 32, 32);

    public CheckpointRepresentation() {
      super();

      visualArea = new StaticVisualArea(d.position, 3, 3);
    }

    @Override
    public void update(float dTime) {
      super.update(dTime);
    }

    @Override
    public void draw(MySpriteBatch sb, Camera c) {
      super.draw(sb, c);

      if (d.style == CheckpointData.Style.Default) {
        float px = getPP(d.position.x, -16);
        float py = getPP(d.position.y, -8);
        // Ghost hero at 20% alpha, 8 units above the base and mirrored by facing; the colour is
        // reset to white afterwards so later batch draws are not tinted.
        if (isLast) {
          sb.setColor(1, 1, 1, 0.2f);
          DrawUtils.draw(sb, hero, px, py + 8, !d.facingRight);
          sb.setColor(Color.WHITE);
        }
        DrawUtils.draw(sb, base, px, py);
      }
    }
  }
}
