/*
 * Plays frame-strip animations described by XML files. set picks an animation, update advances the
 * clock and derives the frame index, and the draw methods render that frame centred on the given
 * point. Loaded data and frame regions sit in a static cache shared by every instance, so each
 * file is read once until clear is called.
 */
package utils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Serializer;

// a simple animator
// Note: animation names are filenames, without extension (and path)
public class Animator
{
	/**
	 * Keyed by the requested name; a failed load is not stored, so a later set tries again.
	 */
	private static Map<String,Pair<AnimatorData, TextureRegion[]>> cache = new HashMap<String,Pair<AnimatorData, TextureRegion[]>>();
	
	private Pair<AnimatorData, TextureRegion[]> currentPair;
	private float curTime = 0;
	private int frame = 0;
	private int lastFrame = 0;
	private float speedMultiplier = 1;

	public void update(float dTime)
	{
		if(currentPair != null)
		{
			curTime += dTime * speedMultiplier;
			
			// Past the end, a looping animation wraps back by one full length and a one-shot one
			// holds at the end. Example: frameTime 0.1, 4 frames, curTime 0.45: looping gives 0.05
			// and frame 0; one-shot gives 0.4, frame 4, clamped to 3.
			if(curTime > currentPair.first.frameTime * currentPair.first.numFrames)
			{
				if(currentPair.first.repeat)
					curTime -= currentPair.first.frameTime * currentPair.first.numFrames;
				else
					curTime = currentPair.first.frameTime * currentPair.first.numFrames;
			}
			lastFrame = frame;
			frame = (int)(curTime / currentPair.first.frameTime);	
			frame = Math.min(frame, currentPair.first.numFrames -1); // as the curTime never reaches exactly the numFrames...
			// Keeps the index at 0 if a negative speed multiplier drives the time below zero.
			frame = Math.max(frame, 0);
		}
	}
	
	public void draw(SpriteBatch sb, float x, float y, boolean flipX, boolean flipY)
	{
		// x and y are the centre; half the frame size is subtracted to get the corner passed to
		// DrawUtils.
		if(currentPair != null)
			DrawUtils.draw(sb, currentPair.second[frame], x -currentPair.first.width/2, y -currentPair.first.height/2, flipX, flipY);
	}
	
	public void draw(SpriteBatch sb, float x, float y, float rotationRadians)
	{
		if(currentPair != null)
			DrawUtils.draw(sb, currentPair.second[frame], x -currentPair.first.width/2, y -currentPair.first.height/2, rotationRadians);
	}
	
	public void draw(SpriteBatch sb, float x, float y, boolean flipX, boolean flipY, float rotationRadians)
	{
		if(currentPair != null)
			DrawUtils.draw(sb, currentPair.second[frame], x -currentPair.first.width/2, y -currentPair.first.height/2, rotationRadians, flipX, flipY);
	}
	
	public void drawStretched(SpriteBatch sb, float x, float y, float sx, float sy)
	{
		if(currentPair != null)
			DrawUtils.drawStretched(sb, currentPair.second[frame], x -currentPair.first.width/2, y -currentPair.first.height/2, currentPair.first.width*sx, currentPair.first.height*sy);
	}
	
	public void draw(SpriteBatch sb, float x, float y)
	{
		draw(sb,x,y, false, false);
	}
	
	public void draw(SpriteBatch sb, float x, float y, boolean flipX)
	{
		draw(sb,x,y, flipX, false);
	}
	
	// set the animation to be played
	public void set(String newAnimation)
	{
		if(newAnimation == null)
			currentPair = null;
		
		else if(currentPair == null || !currentPair.first.name.equals(newAnimation))
		{
			// The cache is checked first; asking again for the current animation's name skips this
			// branch, so playback continues without a reset.
			currentPair = cache.get(newAnimation);
			
			if(currentPair == null)
			{
				Serializer serializer = FileUtils.getSerializer(false);
				String fileName="animations/"+newAnimation+".a.xml";
				FileHandle fileHandle = FileUtils.internal(fileName);

				try
				{
					String xml = fileHandle.readString();
					AnimatorData data = serializer.read(AnimatorData.class, xml);
					TextureRegion[] frames = new TextureRegion[data.numFrames];
					// Frames lie side by side in the packed entities texture: frame i starts at
					// offsetX + width * i, so offsetX 10 and width 16 put frame 2 at x 42.
					for(int i=0;i<data.numFrames;i++)
						frames[i] = new TextureRegion(TextureLoader.loadPacked("entities",data.imageFilename), data.offsetX + data.width * i, data.offsetY, data.width, data.height);
					
					currentPair = new Pair<AnimatorData, TextureRegion[]>(data,frames);
					
					cache.put(newAnimation, currentPair);
				}
				catch(Exception e)
				{
					// currentPair stays null here, so drawing is skipped and the getters return
					// their empty values.
					e.printStackTrace();
				}
			}
			// Also runs on cache hits and failed loads; lastFrame keeps its old value.
			curTime = 0;			
			frame = 0;
			speedMultiplier = 1;
		}
	}
	
	public static void clear()
	{
		cache.clear();
	}
	
	public String getAnimation()
	{
		return currentPair == null ? "" : currentPair.first.name;
	}
	
	public int getFrame()
	{
		return currentPair == null ? 0 : frame;
	}
	
	public int getLastFrame()
	{
		return currentPair == null ? 0 : lastFrame;
	}
	
	public void _setFrame(int newFrame)
	{
		if(currentPair != null)
		{
			frame = newFrame;
			// Moves the clock to the start of that frame, e.g. frame 2 at frameTime 0.1 gives 0.2;
			// callers must keep newFrame within 0 to numFrames - 1, as it is not clamped.
			curTime = currentPair.first.frameTime *frame;
		}
	}
	
	public void _setTime(float t)
	{
		if(currentPair != null)
		{
			// Unlike update, the time is not wrapped; only the frame index is clamped.
			curTime = t;
			frame = (int)(curTime / currentPair.first.frameTime);
			frame = Math.min(frame, currentPair.first.numFrames -1); // as the curTime never reaches exactly the numFrames...
			frame = Math.max(frame, 0);
		}
	}
	
	public float getWidth()
	{
		return currentPair == null ? 0 : currentPair.first.width;
	}
	
	public float getHeight()
	{
		return currentPair == null ? 0 : currentPair.first.height;
	}
	
	public void resetAnimation()
	{
		frame = 0;
		curTime = 0;
		speedMultiplier = 1;
	}
		
	// returns the total length of this animation
	public float getLength()
	{
		return currentPair == null ? 0 : currentPair.first.frameTime * currentPair.first.numFrames;
	}
	
	public void setSpeedMultiplier(float speedMultiplier)
	{
		this.speedMultiplier = speedMultiplier;
	}

	public float getElapsedTime() {
		return curTime;
	}
}
