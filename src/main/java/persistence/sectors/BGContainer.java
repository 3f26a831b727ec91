package persistence.sectors;

import bg.BG;

import org.simpleframework.xml.Element;

/**
 * XML shape of a sector's b.xml.
 */
public class BGContainer {
	@Element(name = "bg")
	public final BG bg;

	/**
	 * The parameter repeats the element name so Simple XML can fill the final field.
	 */
	public BGContainer(@Element(name = "bg") BG bg) {
		this.bg = bg;
	}
}
