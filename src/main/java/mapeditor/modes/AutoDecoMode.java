/*
 * Scatters decoration entities over the map when space is pressed. The command first destroys
 * every existing Deco entity. populate then visits each tile and collects the rules whose ground
 * type, tileset, variation and run requirements the tile meets. With a chance based on the rules'
 * average weight, it assembles a decoration of a weighted random pick. The rules are fixed in the
 * constructor.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.EntityManager;
import entities.deco.Deco;
import entities.deco.DecoRepo;
import entities.factories.EntityAssembler;

import java.util.ArrayList;
import java.util.List;

import map.Map;

import rail.RailCart.GroundType;

import servicelocator.SL;

import utils.ArrayUtils;
import utils.MathUtils;

public class AutoDecoMode extends MapeditorMode {
    /**
     * Conditions a tile must meet for a rule: one of the ground types, the tileset, one of the
     * variations, and, for range above 0, a run of matching ground on both sides.
     */
    private class Requirements {
        public final GroundType[] gts;
        public final int range;
        public final int tileset;
        public final Integer[] variations;

        public Requirements(GroundType[] gts, int range, int tileset, Integer[] variations) {
            this.gts = gts;
            this.range = range;
            this.tileset = tileset;
            this.variations = variations;
        }
    }

    /**
     * A rule: its conditions, its weight in the random pick, and the type passed to DecoRepo.
     */
    private class Possibility {
        public final Requirements req;
        public final float relativePossibility;
        public final int type;

        public Possibility(Requirements req, float relativePossibility, int type) {
            this.req = req;
            this.relativePossibility = relativePossibility;
            this.type = type;
        }
    }

    private final List<Possibility> possibilities = new ArrayList<>();

    public AutoDecoMode(final Map map) {
        addCommand(Input.Keys.SPACE, new Command() {
            @Override
            public void action() {
                List<Entity<?>> entities = SL.get(EntityManager.class).getAll_();
                for(Entity<?> e : entities) {
                    if(e instanceof Deco) {
                        SL.get(EntityManager.class).destroy_(e);
                    }
                }

                populate(map);
            }
        });

        // The first two rules differ only in type and need flat ground. The third also accepts
        // slopes but needs a run with range 2.
        possibilities.add(new Possibility(new Requirements(new GroundType[]{GroundType.Even}, 0, 0, new Integer[]{0, 2}), 1.0f, 0));
        possibilities.add(new Possibility(new Requirements(new GroundType[]{GroundType.Even}, 0, 0, new Integer[]{0, 2}), 1.0f, 1));
        possibilities.add(new Possibility(new Requirements(new GroundType[]{GroundType.Even, GroundType.LeftSlope, GroundType.RightSlope}, 2, 0, new Integer[]{0, 2}), 1.0f, 2));
    }

    private void populate(Map map) {
        for(int i = 0; i < map.getWidth(); i++) {
            // j stops one short of the height, so the last row index is never visited.
            for(int j = 0; j < map.getHeight() - 1; j++) {
                GroundType gt = map.getGroundType(i, j);
                int ts = map.getTileset_(i, j);
                int variation = map.getVariation_(i, j);

                List<Possibility> possibles = new ArrayList<>();

                possibilities_:
                    for(Possibility p : possibilities) {
                        if(ArrayUtils.contains(p.req.gts, gt) && p.req.tileset == ts && ArrayUtils.contains(p.req.variations, variation)) {
                            // Neighbours are followed along the ground: flat ground offsets by
                            // (±r,0), a left slope by (+r,-r) and (-r,+r), and a right slope by
                            // (+r,+r) and (-r,-r). Because r starts at 0, range 2 checks the tile
                            // itself and one neighbour on each side.
                            if(p.req.range > 0) {
                                int dx = 1;
                                int dy;
                                if(gt == GroundType.Even) {
                                    dy = 0;
                                }
                                else if(gt == GroundType.LeftSlope) {
                                    dy = -1;
                                }
                                else {
                                    dy = 1;
                                }

                                for(int r = 0; r < p.req.range; r++) {
                                    int xr = i + dx * r;
                                    int yr = j + dy * r;

                                    int xl = i - dx * r;
                                    int yl = j - dy * r;

                                    if(map.getGroundType(xr, yr) != gt || map.getGroundType(xl, yl) != gt) {
                                        // A mismatched neighbour rejects only this rule; the
                                        // labelled continue moves on to the next one.
                                        continue possibilities_;
                                    }
                                }
                            }

                            possibles.add(p);
                        }
                    }

                if(!possibles.isEmpty()) {
                    float addedProb = 0.0f;
                    float numProb = possibles.size();

                    List<Float> relProb = new ArrayList<>();
                    for(Possibility p : possibles) {
                        relProb.add(p.relativePossibility);
                        addedProb += p.relativePossibility;
                    }

                    // The average weight is compared with MathUtils.randomFloat(2.0f), so when
                    // every weight is 1 a tile is decorated only when that draw is below 1.
                    if(addedProb/numProb > MathUtils.randomFloat(2.0f)) {
                        // Weighted pick among the eligible rules, with the weights in the same
                        // order.
                        Possibility picked = MathUtils.randomElement(possibles, relProb.toArray(new Float[0]));

                        // Flat tiles get the decoration at j + 1 and sloped tiles at j + 0.5,
                        // centred horizontally at i + 0.5.
                        float f = (gt == GroundType.Even) ? (float)j + 1.0f : (float)j + 0.5f;

                        Entity.EntityData ed = DecoRepo.createRandomData(picked.type, new Vector2((float)i + 0.5f, f), map);
                        SL.get(EntityAssembler.class).assemble(ed);
                    }
                }
            }
        }
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
    }
}
