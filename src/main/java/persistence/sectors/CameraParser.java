/*
 * Loads a sector's camera attractors and pushers from the internal c.xml with the XML serializer.
 * A failed file read or a failed parse yields a CameraContainer with two empty lists, so callers
 * get an empty camera setup instead of an error in those cases.
 */
package persistence.sectors;

import camera.Attractor;
import camera.Pusher;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.LinkedList;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;

public class CameraParser {
	
	public CameraContainer read(String filename) {
		CameraContainer container;
		Serializer serializer = FileUtils.getSerializer(false);
		FileHandle fh = FileUtils.internal("sectors/" + filename + "/c.xml");
		try {
			String src = fh.readString();
			try {
				container = serializer.read(CameraContainer.class, src);
			} catch(Exception e) {
				e.printStackTrace();
				container = new CameraContainer(new LinkedList<Attractor>(), new LinkedList<Pusher>());
			}
		} catch(GdxRuntimeException e) {
			e.printStackTrace();
			container = new CameraContainer(new LinkedList<Attractor>(), new LinkedList<Pusher>());
		}
		return container;
	}
}
