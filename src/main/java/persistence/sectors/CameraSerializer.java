/*
 * Keeps a sector's attractor and pusher collections and, on write, serializes them in a
 * CameraContainer to c.xml under path plus the folder name, replacing any existing file. The
 * collections are stored by reference, so changes made before write are saved. Serializer errors
 * are printed and swallowed.
 */
package persistence.sectors;

import camera.Attractor;
import camera.Pusher;

import com.badlogic.gdx.Gdx;

import java.io.OutputStream;
import java.util.Collection;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;

public class CameraSerializer {
	private final String filename;
	private final Collection<Attractor> attractors;
	private final Collection<Pusher> pushers;
	
	public CameraSerializer(String filename, Collection<Attractor> attractors, Collection<Pusher> pushers) {
		this.filename = filename;
		this.attractors = attractors;
		this.pushers = pushers;
	}
	
	public void write(String path) {
		Serializer serializer = FileUtils.getSerializer(false);
		OutputStream os = Gdx.files.absolute(path + filename + "/c.xml").write(false);

		try {
			serializer.write(new CameraContainer(attractors, pushers), os);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
