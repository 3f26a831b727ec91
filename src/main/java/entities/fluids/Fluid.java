/*
 * Models a static polygon of fluid and tracks which swimmers are inside it. The polygon is split
 * into convex fixtures, and each fixture gets a contact handler that counts, per swimmer, how many
 * of its fixture contacts touch the fluid. The callbacks only record entries and exits in pending
 * lists. update() then calls setFluid on each pending swimmer whose count still says it is in or
 * out, so the call happens outside the contact callback. The constructor also turns the polygon
 * into unit tiles, held both as a list and as a grid keyed by the integer bounding box.
 */
package entities.fluids;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.ElementList;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;
import utils.MathUtils;

public abstract class Fluid<Data extends Fluid.FluidData> extends Entity<Data> {
    /**
     * Number of live contacts per swimmer. A swimmer touching two convex pieces has count 2 and
     * counts as gone only when both contacts end.
     */
    private final HashMap<ISwimmer, Integer> swimmers = new HashMap<>();
    /**
     * Filled by the contact callbacks and drained by update(); a swimmer can sit here even if its
     * count has since dropped back to zero.
     */
    private final List<ISwimmer> newSwimmers = new ArrayList<>();
    private final List<ISwimmer> oldSwimmers = new ArrayList<>();
    protected List<Fixture> fixtures = new LinkedList<>();
    protected List<FluidTile> tiles = new LinkedList<>();
    /**
     * Integer bounding box of the absolute vertices. Each bound is cut by an int cast, so 3.7
     * gives 3 and -2.5 gives -2.
     */
    protected final int lx, rx, by, ty;
    /**
     * Indexed as [x - lx][y - by]; cells without a tile stay null.
     */
    protected final FType[][] tileMap;

    public Fluid(Data data) {
        super(data, null);
        // Box2D polygon shapes must be convex and hold at most 8 vertices by default, hence the
        // split and the assert below.
        List<Vector2[]> polygons = MathUtils.convexifyPolygon(data.relativeVertices);
        for (Vector2[] p : polygons) {
            assert p.length <= 8;
            Fixture f = Box2DUtils.createPolygonFixture(body, p, 0, 0, FC.Fluid, new FC[]{FC.Hero, FC.Chunk, FC.Worm, FC.Boomerang, FC.Enemy}, true, this);
            fixtures.add(f);
            onCreatePolygonFixture(p);
            SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<ISwimmer>(f, ISwimmer.class) {
                @Override
                public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, ISwimmer swimmer) {
                    super.onBegin(contact, fixtureA, fixtureB, swimmer);
                    // A repeat contact from another piece only raises the count; just the first
                    // contact queues the swimmer as new.
                    if (swimmers.containsKey(swimmer)) {
                        swimmers.put(swimmer, swimmers.get(swimmer) + 1);
                    } else {
                        swimmers.put(swimmer, 1);
                        newSwimmers.add(swimmer);
                    }
                }

                @Override
                public void onEnd(Contact contact, Fixture fixtureA, Fixture fixtureB, ISwimmer swimmer) {
                    super.onEnd(contact, fixtureA, fixtureB, swimmer);
                    assert swimmers.containsKey(swimmer);
                    int n = swimmers.get(swimmer);
                    assert n >= 1;
                    // The last overlapping contact is ending, so the swimmer leaves the map and is
                    // queued for exit handling.
                    if (n == 1) {
                        swimmers.remove(swimmer);
                        oldSwimmers.add(swimmer);
                    } else {
                        swimmers.put(swimmer, n - 1);
                    }
                }

                @Override
                public boolean removeMe() {
                    return false;
                }
            });
        }

        // The comparisons use the float coordinate against the truncated int. For x values 3.7
        // then 3.2, tlx becomes 3 and then stays 3.
        int tlx = Integer.MAX_VALUE, trx = Integer.MIN_VALUE, tby = Integer.MAX_VALUE, tty = Integer.MIN_VALUE;
        for (Vector2 p : data.absoluteVertices) {
            if (p.x < tlx)
                tlx = (int) p.x;
            if (p.x > trx)
                trx = (int) p.x;
            if (p.y < tby)
                tby = (int) p.y;
            if (p.y > tty)
                tty = (int) p.y;
        }
        lx = tlx;
        rx = trx;
        by = tby;
        ty = tty;

        // The +1 leaves room for both ends, so a box from 0 to 4 gets 5 columns.
        tileMap = new FType[rx - lx + 1][ty - by + 1];

        // A flat or zero-width box skips tiling, which leaves tiles empty.
        if (lx < rx && by < ty) {
            // x stops before rx, so column rx never gets a tile; y covers by through ty.
            for (int x = lx; x < rx; x++) {
                for (int y = ty; y >= by; y--) {
                    // Each quarter point is tested twice, 0.1 to each side, so a point lying on a
                    // vertical edge still counts. For tile (3,5), bottom-left tests (3.35,5.25)
                    // and (3.15,5.25). A tile is kept if any of its four corners is covered.
                    boolean bl = MathUtils.pointInPolygon(x + .25f + .1f, y + .25f, data.absoluteVertices) || MathUtils.pointInPolygon(x + .25f - .1f, y + .25f, data.absoluteVertices);
                    boolean br = MathUtils.pointInPolygon(x + .75f + .1f, y + .25f, data.absoluteVertices) || MathUtils.pointInPolygon(x + .75f - .1f, y + .25f, data.absoluteVertices);
                    boolean tr = MathUtils.pointInPolygon(x + .75f + .1f, y + .75f, data.absoluteVertices) || MathUtils.pointInPolygon(x + .75f - .1f, y + .75f, data.absoluteVertices);
                    boolean tl = MathUtils.pointInPolygon(x + .25f + .1f, y + .75f, data.absoluteVertices) || MathUtils.pointInPolygon(x + .25f - .1f, y + .75f, data.absoluteVertices);
                    if (bl || br || tr || tl) {
                        // The first missing corner, checked in the order bl, br, tr, tl, picks the
                        // shape. A tile missing both bl and tr is RightOverhang; a tile missing
                        // only tr is LeftSlope.
                        FType t = FType.Full;
                        if (!bl) {
                            t = FType.RightOverhang;
                        } else if (!br) {
                            t = FType.LeftOverhang;
                        } else if (!tr) {
                            t = FType.LeftSlope;
                        } else if (!tl) {
                            t = FType.RightSlope;
                        }
                        tiles.add(new FluidTile(new Vector2(x, y), t));
                        tileMap[x - lx][y - by] = t;
                    }
                }
            }
        }
    }

    /**
     * Subclass hook, called once per convex piece right after its fixture is made.
     */
    protected void onCreatePolygonFixture(Vector2[] p) {
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    /**
     * Exact polygon test on the absolute vertices, unaffected by the coarse tile grid.
     */
    public boolean isIn(float x, float y) {
        return MathUtils.pointInPolygon(x, y, d.absoluteVertices);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        // New swimmers are settled before old ones. The containsKey checks mean a swimmer that
        // entered and left in the same step gets no setFluid(this), and one that left and came
        // back keeps its fluid.
        int s = newSwimmers.size();
        for (int i = 0; i < s; i++) {
            ISwimmer n = newSwimmers.get(i);
            if (swimmers.containsKey(n))
                n.setFluid(this);
        }
        newSwimmers.clear();
        s = oldSwimmers.size();
        for (int i = 0; i < s; i++) {
            ISwimmer o = oldSwimmers.get(i);
            if (!swimmers.containsKey(o)) {
                o.setFluid(null);
            }
        }
        oldSwimmers.clear();
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override
    public void move_(float dx, float dy) {
        super.move_(dx, dy);
        // Surface fields are ints, so the compound assignments narrow each result back to int.
        for (Vector2 p : d.absoluteVertices) {
            p.x += dx;
            p.y += dy;
        }
        for (Surface s : d.surfaces) {
            s.endX += dx;
            s.startX += dx;
            s.y += dy;
        }
    }

    public abstract float getAngularDampening();

    public abstract float getLinearDampening();

    /**
     * Lava uses the ordinal as a texture row index, so the constant order must match those
     * atlases.
     */
    protected enum FType {
        Full,
        LeftSlope,
        RightSlope,
        LeftOverhang,
        RightOverhang
    }

    /**
     * Fields without a Simple XML annotation are rebuilt in the constructor rather than read from
     * XML.
     */
    public abstract static class FluidData extends EntityData {
        final @ElementArray Vector2[] absoluteVertices;
        final Vector2[] relativeVertices;
        final Vector2 size;
        final @ElementList(required = false) List<Surface> surfaces;


        public FluidData(Vector2[] absoluteVertices, long sid, List<Surface> surfaces, Vector2 defunctPosition) {
            super(calculateCenter(absoluteVertices), sid);
            assert absoluteVertices.length >= 3;
            // Reorders the caller's array in place, before the relative vertices are derived from
            // it.
            MathUtils.makePolygonCCW(absoluteVertices);
            this.absoluteVertices = absoluteVertices;
            relativeVertices = new Vector2[absoluteVertices.length];
            for (int i = 0; i < absoluteVertices.length; i++) {
                // Offsets from the bounding-box center. A square spanning 0 to 4 has center (2,2),
                // so vertex (0,0) becomes (-2,-2).
                relativeVertices[i] = new Vector2(absoluteVertices[i].x - position.x, absoluteVertices[i].y - position.y);
            }
            float l = Float.MAX_VALUE, r = -Float.MAX_VALUE, t = -Float.MAX_VALUE, b = Float.MAX_VALUE;
            for (int i = 0; i < absoluteVertices.length; i++) {
                if (absoluteVertices[i].x < l) {
                    l = absoluteVertices[i].x;
                }
                if (absoluteVertices[i].x > r) {
                    r = absoluteVertices[i].x;
                }
                if (absoluteVertices[i].y < b) {
                    b = absoluteVertices[i].y;
                }
                if (absoluteVertices[i].y > t) {
                    t = absoluteVertices[i].y;
                }
            }
            size = new Vector2(r - l, t - b);

            // The list is copied, though the Surface objects are shared. A null input becomes an
            // empty list, so the loops over surfaces never meet null.
            if (surfaces != null) {
                this.surfaces = new LinkedList<>(surfaces);
            } else {
                this.surfaces = new LinkedList<>();
            }
        }

        /**
         * Returns the bounding-box midpoint, not the area centroid; the triangle (0,0),(4,0),(0,2)
         * gives (2,1).
         */
        private static Vector2 calculateCenter(Vector2[] absoluteVertices) {
            assert absoluteVertices.length >= 3;
            float l = Float.MAX_VALUE, r = -Float.MAX_VALUE, t = -Float.MAX_VALUE, b = Float.MAX_VALUE;
            for (int i = 0; i < absoluteVertices.length; i++) {
                if (absoluteVertices[i].x < l) {
                    l = absoluteVertices[i].x;
                }
                if (absoluteVertices[i].x > r) {
                    r = absoluteVertices[i].x;
                }
                if (absoluteVertices[i].y < b) {
                    b = absoluteVertices[i].y;
                }
                if (absoluteVertices[i].y > t) {
                    t = absoluteVertices[i].y;
                }
            }
            return new Vector2((r + l) / 2, (t + b) / 2);
        }
    }

    protected static class FluidTile {
        /**
         * Copies the given vector into its own instance, so later changes to the argument don't
         * move the tile.
         */
        public final Vector2 position = new Vector2();
        public final FType type;

        public FluidTile(Vector2 position, FType type) {
            this.type = type;
            this.position.set(position);
        }
    }

    /**
     * A horizontal span from startX up to, but not including, endX at row y, in tile units as Lava
     * loops over it.
     */
    public static class Surface {
        public @Attribute
        int endX;
        public @Attribute
        int startX;
        public @Attribute
        int y;
    }
}
