/*
 * Resolves asset file handles and shares SimpleXML serializers. internal reads from an absolute
 * assets folder on desktop when DSM enables external loading, otherwise from internal assets.
 * getSerializer creates a Persister for each mode on first request and then returns that cached
 * instance.
 */
package utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import debug.DSM;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.CycleStrategy;

public class FileUtils {


    public static FileHandle internal(final String file) {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop && DSM.isLoadExternalFile()) {
            // The prefix and the file name are joined with no separator between them, so the
            // prefix needs a trailing one.
            return Gdx.files.absolute(DSM.getAbsoluteAssetsPath() + file);
        } else {
            return Gdx.files.internal(file);
        }

    }


    private static Serializer simpleSerializer = null;
    private static Serializer cycleSerializer = null;

    /**
     * Gets a serializer from SimpleXML framework.
     *
     * @param useStrategy the Serializer is created with a Cycle Strategy - otherwise without any strategy
     */
    public static Serializer getSerializer(boolean useStrategy) {


        Serializer s;

        if (useStrategy) {
            if (cycleSerializer == null) {
                // CycleStrategy tags objects with an id attribute and writes repeats as ref
                // attributes, so shared references and cycles survive a round trip.
                cycleSerializer = new Persister(new CycleStrategy("id", "ref"));
            }

            s = cycleSerializer;
        } else {
            if (simpleSerializer == null) {
                simpleSerializer = new Persister();
            }

            s = simpleSerializer;
        }


        return s;

    }
}
