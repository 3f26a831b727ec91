/*
 * Provides a horizontal rope of a given length centred on its position. A thin fixture spanning
 * the whole length registers a contact handler. Each time a hero begins touching it, the handler
 * passes the rope to `hero.setTautRope`. `getLeftEnd` and `getRightEnd` give its x extents. The
 * rope is static and never dead. Its representation draws two anchors and repeated rope segments.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class TautRope extends Entity<TautRope.TautRopeData> {
  public static class TautRopeData extends EntityData {
    /**
     * Rope length in world units, read from the XML attribute "length".
     */
    @Attribute
    private final float length;
    
    public TautRopeData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid,
        @Attribute(name = "length") float length) {
      super(position, sid);
      this.length = length;
    }
  }

  public TautRope(TautRopeData data) {
    super(data, null);
    setRepresentation(new TautRopeRepresentation());
    // A box `length` wide and 0.1 tall around the position, set up to react to heroes.
    Fixture main = Box2DUtils.createPolygonFixture(body, data.length, 0.1f, new Vector2(), 0, 0,
        FC.Enemy, new FC[] {FC.Hero}, true, this);
    // `removeMe` returns false, so the handler stays registered.
    SL.get(Simulator.class).getContactListener().addHandler(
        new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
      public boolean removeMe() {
        return false;
      }
      
      // Only contact begin is hooked; the hero receives this rope on every new touch.
      public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, Hero hero) {
        super.onBegin(contact, fixtureA, fixtureB, hero);
        hero.setTautRope(TautRope.this);
      }
    });
  }
  public void update(float dTime) {
    super.update(dTime);
  }
  protected Body createBody(Vector2 position) {
    return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
  }
  public boolean isDead() {
    return false;
  }
  /**
   * For example, x 10 and length 6 give a right end of 13 and a left end of 7.
   */
  public float getRightEnd() {
    float x = d.position.x;
    return d.length / 2 + x;
  }
  public float getLeftEnd() {
    return d.position.x - d.length / 2;
  }
  private class TautRopeRepresentation extends Representation {
    private final TextureRegion rope = TextureLoader.loadPacked("entities", "rope");
    private final TextureRegion anchor = TextureLoader.loadPacked("entities", "ropeAnchor");
    public TautRopeRepresentation() {
      // The visual area is as wide as the rope and one unit tall.
      visualArea = new StaticVisualArea(d.position, d.length, 1);
    }
    public void draw(MySpriteBatch sb, Camera c) {
      super.draw(sb, c);
    }
    public void drawFront(MySpriteBatch sb, Camera c) {
      super.drawFront(sb, c);
      // draw anchors
      DrawUtils.draw(sb, anchor, getPPR(d.position.x, -d.length / 2 * 8), getPPR(d.position.y, -0.5f), (float) Math.PI / 2);
      DrawUtils.draw(sb, anchor, getPPR(d.position.x, d.length / 2 * 8), getPPR(d.position.y, -0.5f), (float) -Math.PI / 2);
      
      // draw rope
      int num = (int)(d.length * 8 / 4);
      // One segment per 4 scaled units from the left end: length 6 gives 48 / 4 = 12 segments.
      for (int i = 0; i < num; i++) {
        DrawUtils.draw(sb, rope, getPPR(d.position.x, -d.length / 2 * 8 + i * 4), getPPR(d.position.y, 0), (float) Math.PI / 2);
      }
    }
    public void update(float dTime) {
      super.update(dTime);
    }
  }
}
