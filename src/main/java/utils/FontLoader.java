package utils;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpful class to load fonts.
 *
 * Can load TTF using FreeTypeFontGenerator.
 *
 * Also loads other fonts using standard BitmapFont constructor.
 *
 */
public class FontLoader {


    /**
     * Map of FreeTypeFontGenerators, with associated font filenames as keys
     */
    private static Map<String,FreeTypeFontGenerator> generators = new HashMap<String, FreeTypeFontGenerator>();

    /**
     * Cache map of fonts
     */
    private static Map<String,BitmapFont> cache = new HashMap<String, BitmapFont>();

    /**
     * Load a font
     *
     *
     * @param t name inside font folder of font to load
     * @param flipY only used for bitmap fonts
     * @param size font size. For bitmap fonts it is part of the file name.
     */
    public static BitmapFont load(String t,boolean flipY,int size){

        BitmapFont f;

        // Only TTF fonts are generated and cached by name and size; bitmap fonts are created fresh
        // on each call, and the caller owns and must dispose them.
        if (t.endsWith(".ttf")){

            String key = createKey(t,size);

            if (cache.containsKey(key)){

                f = cache.get(key);

            } else {

                // One generator per file is kept so more sizes of the same font can be generated
                // without reopening it.
                if (!generators.containsKey(t)){
                    generators.put(t,new FreeTypeFontGenerator(FileUtils.internal("fonts/" + t)));
                }

                FreeTypeFontGenerator ftf = generators.get(t);

                FreeTypeFontGenerator.FreeTypeFontParameter p = new FreeTypeFontGenerator.FreeTypeFontParameter();
                p.size = size;
                f = ftf.generateFont(p);
                cache.put(key,f);
            }


        } else {
            // bitmap fonts are prerendered
            f = new BitmapFont(FileUtils.internal("fonts/" + t + String.valueOf(size) + ".fnt"),flipY);

        }

        return f;
    }


    /**
     *
     * Load a font
     *
     * TTF fonts are cached.
     *
     * @param t name inside font folder of font to load
     * @param size font size. For bitmap fonts it is part of the file name.
     */
    public static BitmapFont load(String t,int size){
        return load(t, false, size);
    }


    /**
     * Key such as "arial.ttf_24", so each size of one file is cached separately.
     */
    private static String createKey(String ff,int size){
        return ff + "_" + String.valueOf(size);

    }


    /**
     * Dispose all font generators and cached fonts.
     */
    public static void unload(){



        // Disposes everything in the caches; fonts returned earlier become unusable after this.
        for (FreeTypeFontGenerator ftfg : generators.values()){
            ftfg.dispose();
        }

        generators.clear();


        for (BitmapFont f : cache.values()){
            f.dispose();

        }

        cache.clear();

    }
}
