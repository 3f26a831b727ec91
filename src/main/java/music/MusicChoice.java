/*
 * Mutable description of the wanted background track, whether to force it, and its target volume;
 * copy takes all three fields from another choice.
 */
package music;

public class MusicChoice {
	
	public String music;
	
	public Boolean forceMusic;
	public Float volume;
	
	public MusicChoice() {
		music = "";
		forceMusic = false;
		volume = 1f;
	}
	
	public MusicChoice(String music) {
		this.music = music;
		forceMusic = false;
		volume = 1f;
	}
	
	public void copy(MusicChoice mc) {
		this.music = mc.music;
		this.forceMusic = mc.forceMusic;
		this.volume = mc.volume;
	}
	
}
