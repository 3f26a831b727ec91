/*
 * Moves a soul from a source to an `ISoulTarget` and then hands control over with
 * `target.changeTo(hero, soul)`. A kinematic body is steered by velocity through a chain of
 * states: start (0.5 s), leavingBody (a rise of 3 units, skipped when the target is a Hero),
 * searchingTarget (1 s), movingToTarget with rising speed, atTarget (0.1 s), done, and finally
 * donedone, where the soul counts as dead. Unless `withDeath` is set, a powder particle effect
 * follows the body and is removed once donedone is reached. As camera focus, it keeps the source
 * zoom until it has left the body, then switches to the target zoom; its control inputs are
 * ignored.
 */
package entities;

import camera.Camera;
import camera.ICenterOfAttention;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import control.IControllable;

import entities.hero.Hero;

import music.MusicChoice;
import music.SoundManager;

import particles.ParticleManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.SpriteSheet;
import utils.StateMachine;

public class Soul extends Entity<Soul.SoulData> implements ICenterOfAttention, IControllable {

  private final StateMachine sm = new StateMachine();
  public static class SoulData extends EntityData {
    /**
     * When true, no powder particle effect is created.
     */
    private boolean withDeath;
    public SoulData(Vector2 position, boolean withDeath, long sid) {
      super(position, sid);
      this.withDeath = withDeath;
    }
  }

  /**
   * Zoom values are read from source and target once, at construction.
   */
  private final float oldZoomMultiplicator;
  private final float targetZoomMultiplicator;
  private final ISoulTarget target;
  private final Hero hero;
  private final Vector2 startPos;
  private final ParticleEffect powder;
  public interface ISoulTarget {
    public void changeTo(Hero hero, Soul soul);
    public Vector2 getPosition();
    public float getZoomMultiplicator();
  }

  private static final float SPEED = 10;
  public Soul(SoulData data, Hero hero, ISoulTarget source, ISoulTarget target) {
    super(data, null);
    oldZoomMultiplicator = source.getZoomMultiplicator();
    targetZoomMultiplicator = target.getZoomMultiplicator();
    setRepresentation(new SoulRepresentation());
    this.target = target;
    this.hero = hero;
    startPos = new Vector2(data.position);
    Box2DUtils.createCircleFixture(body, .1f, 0, 0, FC.Enemy, new FC[] {}, true, this);
    if (data.withDeath) {
      powder = null;
    } else {
      // The particle manager removes the powder effect once the state machine reaches "donedone";
      // it is never paused.
      powder = SL.get(ParticleManager.class).add("soulPowder1", data.position.x, data.position.y, new ParticleManager.RemoveChecker() {
        public boolean shouldRemove() {
          return sm.isActive("donedone");
        }
      }, new ParticleManager.PauseChecker() {
        @Override
        public boolean isPaused() {
          return false;
        }
      });
    }

    sm.addState("start", new StateMachine.TimedState(0.5f, "leavingBody"));

    sm.addState("leavingBody", new StateMachine.BaseState() {
      public String update(float dTime) {
        String s = null;
        // A Hero target skips the rise and the search pause.
        if (target instanceof Hero) {
          s = "movingToTarget";
        } else {
          // `dist2` is the squared distance to the point 3 above the start, and speed is max(1, 2
          // * dist2): 2 units away gives 8, 0.5 away gives 0.5, which is raised to 1.
          float dist2 = data.position.dst2(startPos.x, startPos.y + 3);
          boolean reached = Box2DUtils.moveByVelocity(body, startPos.x, startPos.y + 3, Math.max(1f, 2 * dist2));
          if (reached) {
            s = "searchingTarget";
          }
        }
        return s;
      }
    });
    sm.addState("searchingTarget", new StateMachine.TimedState(1.0f, "movingToTarget") {});
    sm.addState("movingToTarget", new StateMachine.BaseState() {
      float maxSpeed = 0;
      public String update(float dTime) {
        // The speed cap grows by 20 per second until it reaches at least 35, about 1.75 s after
        // entering.
        if (maxSpeed < 35) {
          maxSpeed += dTime * 20;
        }
        float dist = data.position.dst(target.getPosition());
        // Speed is min(maxSpeed, 2 * dist) with a floor of 4: at maxSpeed 10 and dist 1 that gives
        // 2, which is raised to 4.
        boolean reached = Box2DUtils.moveByVelocity(body, target.getPosition(), Math.max(4, Math.min(maxSpeed, 2 * dist)));
        return reached ? "atTarget" : null;
      }
    });
    sm.addState("atTarget", new StateMachine.TimedState(0.1f, "done") {
      public void onEnter(Object payload) {
        if (target instanceof WormHole) {
          SoundManager.playOmnipresentSound("wormInitialEmerge", 0.3f);
        }
      }
    });
    sm.addState("done", new StateMachine.BaseState() {
      private float t;

      // `t` is reset on each entry: 2 s of delay for a WormHole target, none otherwise.
      public void onEnter(Object payload) {
        if (target instanceof WormHole) {
          t = 2.0f;
        } else {
          t = 0;
        }
      }

      public String update(float dTime) {
        String s = null;
        if (t > 0) {
          t -= dTime;
        } else {
          // The handover to the target happens once, because the state then changes to "donedone".
          target.changeTo(hero, Soul.this);
          s = "donedone";
        }
        return s;
      }
    });
    sm.addState("donedone", new StateMachine.BaseState() {
    });
    sm.setState("start");
  }

  protected Body createBody(Vector2 position) {
    return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody, 0, true);
  }

  public boolean isDead() {
    return sm.isActive("donedone");
  }

  public Vector2 getCenterPosition() {
    return d.position;
  }

  public void update(float dTime) {
    super.update(dTime);
    if (powder != null) {
      // The particle position is the world position times 8.
      powder.setPosition(d.position.x * 8, d.position.y * 8);
    }
    sm.update(dTime);
  }

  /**
   * The control callbacks do nothing; the soul moves only through its state machine.
   */
  public void left(boolean on) {

  }

  public void right(boolean on) {

  }

  public void actionA(boolean on) {

  }

  public void actionB(boolean on) {

  }

  public void onControlStart() {
  }

  public void onControlEnd() {
  }

  public Vector2 getVelocity() {
    return body.getLinearVelocity();
  }

  public CameraStyle getCameraStyle() {
    return CameraStyle.VelocityBased;
  }

  public boolean withDeath() {
    return d.withDeath;
  }

  public float getZoomOffset() {
    return 0;
  }

  /**
   * The old zoom applies during "start" and "leavingBody", the target zoom from then on.
   */
  public float getZoomMultiplicator() {
    float z = targetZoomMultiplicator;
    if (sm.isActive("start") || sm.isActive("leavingBody")) {
      z = oldZoomMultiplicator;
    }
    return z;
  }
  public float getZoomSpeed() {
    return 0.2f;
  }

  private class SoulRepresentation extends Representation {
    private final SpriteSheet main;

    public SoulRepresentation() {
      // A single-frame sprite sheet.
      main = new SpriteSheet("entities", "soul", 1, new int[] { 1 }, new float[] { 1 }, new boolean[] { true }, 1, 1);
      visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
        @Override
        public float getY() {
          return d.position.y;
        }
        @Override
        public float getX() {
          return d.position.x;
        }
      }, 0.1f, 0.1f);
    }

    public void drawFront(MySpriteBatch sb, Camera c) {
      super.drawFront(sb, c);
      main.draw(sb, getPP(d.position.x, 0), getPP(d.position.y, 0), false);
    }

    public void update(float dTime) {
      super.update(dTime);
      main.update(dTime);
    }
  }

  /**
   * The soul picks no music and leaves time scale at 1.
   */
  public MusicChoice getMusicChoice() {
    return null;
  }

  public float getTimeScale() {
    return 1;
  }

  public float getTimeScaleSpeed() {
    return 1;
  }
}
