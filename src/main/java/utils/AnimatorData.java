package utils;

import org.simpleframework.xml.Attribute;

/**
 * Parsed from an animation XML file; all fields are XML attributes.
 */
public class AnimatorData
{
	@Attribute public String name;
	@Attribute public String imageFilename;
	@Attribute public int offsetX;		// topleft corner for the first frame
	@Attribute public int offsetY;		// topleft corner for the first frame
	@Attribute public int width;		// the size of one frame
	@Attribute public int height;		// the size of one frame
	@Attribute public int numFrames;
	/**
	 * Seconds per frame; the total length is frameTime * numFrames.
	 */
	@Attribute public float frameTime;
	@Attribute public boolean repeat;
}
