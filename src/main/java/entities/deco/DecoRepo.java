/*
 * Keeps a lazily built table of decoration kinds and how many numbered textures each has, and
 * builds the matching entity data from a kind index and a variant index. Every public method calls
 * setup first, so the table is filled on first use. The order of names in setup must match the
 * branches in createData: kind 0 is a flower, 1 a stone, 2 a walking critter and 3 a girder.
 */
package entities.deco;

import com.badlogic.gdx.math.Vector2;

import entities.Entity;

import java.util.ArrayList;

import map.Map;

import rail.RailCart;

import utils.MathUtils;
import utils.TextureLoader;

public class DecoRepo {
    private static final ArrayList<String> types = new ArrayList<>();
    private static final ArrayList<Integer> amounts = new ArrayList<>();
    private static boolean isSetup = false;

    /**
     * Counts variants by probing packed textures name1, name2, ... until loadPacked returns null;
     * if flower1 to flower3 exist but not flower4, amounts gets 3. The isSetup flag stops a later
     * call from adding the names a second time.
     */
    private static void setup() {
        if (!isSetup) {
            types.add("flower");
            types.add("stone");
            types.add("walkingCritter");
            types.add("girder");

            for (String t : types) {
                int n = 0;
                while (TextureLoader.loadPacked("entities", t + (n + 1)) != null) {
                    n += 1;
                }
                amounts.add(n);
            }
            isSetup = true;
        }
    }

    public static int getNumTypes() {
        setup();
        return types.size();
    }

    public static int getNum(final int type) {
        setup();
        return amounts.get(type);
    }

    public static String getType(final int t) {
        setup();
        return types.get(t);
    }

    public static Entity.EntityData createRandomData(final int type, final Vector2 position, final Map map) {
        setup();
        // Variant indices are zero-based while texture names start at 1, so the bound passed here
        // is the count minus one.
        final int index = MathUtils.randomInteger(amounts.get(type) - 1);
        return createData(type, index, position, map);
    }

    public static Entity.EntityData createData(final int type, final int index, final Vector2 position, final Map map) {
        setup();
        Entity.EntityData data;

        if (type == 0) {
            data = new Flower.FlowerData(position, index, 0);
        } else if (type == 1) {
            data = new Stone.StoneData(position, index, 0);
        } else if (type == 2) {
            // The critter's ground type comes from the map cell just right of and below its
            // position: at (10.0, 5.0) the sample is cell (10, 4). A solid value of 2 gives
            // LeftSlope, 5 gives RightSlope, and anything else stays Even.
            RailCart.GroundType gt = RailCart.GroundType.Even;
            final int solid = map.getSolid_((int) (position.x + 0.25f), (int) (position.y - 0.25f));
            if (solid == 2) {
                gt = RailCart.GroundType.LeftSlope;
            } else if (solid == 5) {
                gt = RailCart.GroundType.RightSlope;
            }

            data = new WalkingCritter.WalkingCritterData(position, index, 0, gt);
        } else if (type == 3) {
            data = new Girder.GirderData(position, index, 0);
        } else {
            data = null;
        }

        return data;
    }
}
