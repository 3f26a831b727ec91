/*
 * Alternates an open period of the given length with a 0.2-second closed period, drawing the
 * closed-eye region only while the closed timer runs, and update restarts both timers once the
 * closed period ends.
 */
package entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import utils.DrawUtils;
import utils.Timer;

public class EyeBlink
{
	private final Timer tClosed = new Timer(.2f), openTimer;
	private final TextureRegion region;
	
	public EyeBlink(float time, TextureRegion region)
	{
		openTimer = new Timer(time);
		this.region = region;
	}
	
	public void draw(SpriteBatch sb, float x, float y)
	{
		if (tClosed.hasStartedButNotFinished())
			DrawUtils.draw(sb, region, x, y);
	}
	
	public void update(float dTime)
	{
		openTimer.update(dTime);
		if (openTimer.isFinished())
		{
			tClosed.update(dTime);
			if (tClosed.isFinished())
			{
				openTimer.reset();
				tClosed.reset();
			}
		}
	}
}
