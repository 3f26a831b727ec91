/*
 * Shows the sector minimap as a target picker for beaming between sectors, starting with the
 * current sector selected. On desktop, releasing an arrow key or gamepad direction jumps the
 * selection to the nearest enabled beamer sector in that direction. Releasing X or shoot confirms
 * the selection. On mobile, a tap selects an enabled beamer sector, and a second tap on the
 * selected one confirms it. Confirming the current sector closes the map; any other sector goes to
 * the ITargetBeamerCB. On desktop the camera also glides toward the selection, and lines are drawn
 * between sectors whose beamers are both enabled.
 */
package minimap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;

import control.IGamepadInput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import persistence.player.SaveManager;

import utils.DrawUtils;
import utils.FontLoader;
import utils.FontUtils;
import utils.IActionResolver;
import utils.InputUtils;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.TextureLoader;

import world.World;
import world.World.SectorData;

public class TargetBeamerMinimap extends Minimap{
	
	private BitmapFont labelFont;
	private TextureRegion labelBG = TextureLoader.loadPacked("minimap", "labelBG");
	private TextureRegion connection = TextureLoader.loadPacked("minimap", "connection");
	private final Vector2 curPos = new Vector2();
	/**
	 * Filled once in the constructor, one entry per direction in which a beamer sector has a
	 * neighbour, so a pair can be listed from both ends.
	 */
	private final List<Connection> connections = new ArrayList<TargetBeamerMinimap.Connection>();
	/**
	 * Screen position at touch-down, compared with the release position to tell a tap from a drag.
	 */
	private int clickX = 0;
	private int clickY = 0;
	private boolean isPressed = false;
	/**
	 * Each xPressed holds last frame's gamepad state, so that xReleased is true only on the frame
	 * the direction is let go.
	 */
	private boolean rightPressed = false;
	private boolean rightReleased = false;
	private boolean leftPressed = false;
	private boolean leftReleased = false;
	private boolean upPressed = false;
	private boolean upReleased = false;
	private boolean downPressed = false;
	private boolean downReleased = false;
	private boolean shootPressed = false;
	/**
	 * draw reads selectedSector.beamer.name, so the selection needs a beamer object.
	 */
	private SectorData selectedSector;
	private final ITargetBeamerCB beamCB;

	public interface ITargetBeamerCB{
		public void onBeam(SectorData sd);
	}
	
	private class Connection{
		public final SectorData s1, s2;
		public final boolean open;
		public Connection(SectorData s1, SectorData s2){
			this.s1 = s1;
			this.s2 = s2;
			
			// Fixed at construction from the saved beamer flags of both ends; later enabling does
			// not update it.
			open = SaveManager.isBeamerEnabled(s1.beamerConsole.sid) && SaveManager.isBeamerEnabled(s2.beamerConsole.sid);
		}
	}
	
	public class MySectorRep extends SectorRep{

		public MySectorRep(SectorData sd) {
			super(sd);
		}

		@Override
		protected float getBlinkUpdateAmount() {
			// Only the selected sector blinks; every other sector gets zero.
			return sd==selectedSector?1.5f:0;
		}
		
		@Override
		public void draw(MySpriteBatch sb){
			super.draw(sb);
		}
		
		@Override
		public void update(float dTime){
			super.update(dTime);
		}
	}
	
	@Override
	protected SectorRep createSectorRep(SectorData sd){
		return new MySectorRep(sd);
	}
	
	public TargetBeamerMinimap(SectorData currentSector, ICloseCallback closeCB, ITargetBeamerCB beamCB, boolean isMobile) {
		super(currentSector, closeCB, isMobile, false);
		this.selectedSector = currentSector;
		this.beamCB = beamCB;
		// Sector grid units times 36 give minimap world coordinates, and the camera starts centred
		// on the current sector.
		curPos.set((currentSector.x+currentSector.w/2f)*36f, (currentSector.y+currentSector.h/2f)*36f);
		
		// Must be assigned before the loop, because findAdjacentSectorWithBeamer iterates list.
		list=World.getSectorList();
		for(SectorData sd:list){
			if(sd.beamerConsole!=null){
				SectorData right = findAdjacentSectorWithBeamer(sd, 0);
				SectorData left = findAdjacentSectorWithBeamer(sd, 3.1415927f);
				SectorData up = findAdjacentSectorWithBeamer(sd, 1.5707964f);
				SectorData down = findAdjacentSectorWithBeamer(sd, -1.5707964f);

				// The finder returns its own argument when nothing lies in that direction, so the
				// identity test skips missing neighbours.
				if(right!=sd)
					connections.add(new Connection(sd, right));
				if(left!=sd)
					connections.add(new Connection(sd, left));
				if(up!=sd)
					connections.add(new Connection(sd, up));
				if(down!=sd)
					connections.add(new Connection(sd, down));
			}
		}
	}
	
	// Nearest enabled beamer sector roughly in the given direction, or cur if there is none
	private SectorData findAdjacentSectorWithBeamer(final SectorData cur, float dir){
		List<SectorData> ret = new ArrayList<SectorData>();
		
		for(SectorData sd:list){
			if(sd!=cur && sd.beamerConsole!=null && SaveManager.isBeamerEnabled(sd.beamerConsole.sid)){
				float angle = (float)Math.atan2(sd.y-cur.y, sd.x-cur.x);
				float angleDist = MathUtils.getSignedAngleDist(angle, dir);
				
				// A candidate counts if its bearing is within about 0.786 radians of dir on either
				// side. The four direction cones therefore overlap slightly at the diagonals.
				if(Math.abs(angleDist)<=0.7863982f){
					ret.add(sd);
				}
			}
		}
		
		final SectorData data = cur;
		Collections.sort(ret, new Comparator<SectorData>() {

			@Override
			public int compare(SectorData s1, SectorData s2) {
				// The comparator uses squared distance in grid units, truncated to int. For
				// example, from (0,0), (3,0) scores 9 and (5,1) scores 26, so (3,0) wins.
				int d1 = (int)(Math.pow(s1.x-data.x, 2)+Math.pow(s1.y-data.y, 2));
				int d2 = (int)(Math.pow(s2.x-data.x, 2)+Math.pow(s2.y-data.y, 2));
				return d1-d2;
			}
		});
		
		return !ret.isEmpty()?ret.get(0):cur;
	}
	
	@Override
	public void input(IActionResolver ar){
		if(!isMobile){
			IGamepadInput gamepadInput = ar.getGamepadInput();
			// Release edges must be computed before the pressed flags are overwritten with this
			// frame's state; swapping the order would make every release read false.
			rightReleased = rightPressed && !gamepadInput.getRight();
			leftReleased = leftPressed && !gamepadInput.getLeft();
			upReleased = upPressed && !gamepadInput.getUp();
			downReleased = downPressed && !gamepadInput.getDown();
			
			rightPressed = gamepadInput.getRight();
			leftPressed = gamepadInput.getLeft();
			upPressed = gamepadInput.getUp();
			downPressed = gamepadInput.getDown();
			
			
			// The else-if chain allows only one move per frame, with right taking priority.
			if(InputUtils.isKeyReleased(Keys.RIGHT) || rightReleased){
				selectedSector = findAdjacentSectorWithBeamer(selectedSector, 0);
			}
			else if(InputUtils.isKeyReleased(Keys.LEFT) || leftReleased){
				selectedSector = findAdjacentSectorWithBeamer(selectedSector, 3.1415927f);
			}
			else if(InputUtils.isKeyReleased(Keys.UP) || upReleased){
				selectedSector = findAdjacentSectorWithBeamer(selectedSector, 1.5707964f);
			}
			else if(InputUtils.isKeyReleased(Keys.DOWN) || downReleased){
				selectedSector = findAdjacentSectorWithBeamer(selectedSector, -1.5707964f);
			}
			
			
			// Shoot fires once on release, like the direction buttons.
			boolean shootReleased = shootPressed && !gamepadInput.getShoot();
			shootPressed = gamepadInput.getShoot();
			if(InputUtils.isKeyReleased(Keys.X) || shootReleased){
				// Confirming the sector the player is already in just closes the map instead of
				// beaming.
				if(selectedSector==currentSector)
					close();
				else
					beamCB.onBeam(selectedSector);
			}
		}else{
			super.input(ar);
			if(Gdx.input.isTouched()){
				if(!isPressed){
					clickX = Gdx.input.getX();
					clickY = Gdx.input.getY();
					isPressed = true;
				}
			}else{
				if(isPressed){
					int releaseX = Gdx.input.getX();
					int releaseY = Gdx.input.getY();
					double dist = Math.sqrt(Math.pow(clickX-releaseX, 2)+Math.pow(clickY-releaseY, 2));
					// A touch that moved less than 30 screen pixels counts as a tap; anything
					// longer is left to the base class as a drag.
					if(Math.abs(dist)<30){
						// The release point is converted to minimap world coordinates so that it
						// can be compared with the sector bounds times 36.
						Vector3 wp = minimapCamera.unproject(new Vector3(releaseX, releaseY, 0));
						if(wp.x>=selectedSector.x*36 && wp.x<=(selectedSector.x+selectedSector.w)*36 &&
										wp.y>=selectedSector.y*36 && wp.y<=(selectedSector.y+selectedSector.h)*36){
							if(selectedSector==currentSector)
								close();
							else
								beamCB.onBeam(selectedSector);
						}else{
							// The first enabled beamer sector containing the point becomes the
							// selection. A tap on empty space or on a sector without a beamer
							// leaves it unchanged.
							for(SectorData sd:list){
								if(sd.beamerConsole!=null && SaveManager.isBeamerEnabled(sd.beamerConsole.sid) && 
										wp.x>=sd.x*36 && wp.x<=(sd.x+sd.w)*36 &&
										wp.y>=sd.y*36 && wp.y<=(sd.y+sd.h)*36){
									selectedSector = sd;
									break;
								}
							}
						}
					}
					// Cleared after every release so the next touch-down records a fresh start
					// point.
					isPressed = false;
				}
			}
		}
	}
	
	@Override
	public void draw(MySpriteBatch sb, float buttonSize){
		super.draw(sb, buttonSize);
		if(!isMobile){
			sb.setProjectionMatrix(minimapCamera.combined);
			for(Connection c:connections){
				// Closed connections are skipped entirely. Lines are only drawn on desktop.
				if(c.open){
					float x1 = c.s1.x+c.s1.w/2f;
					float x2 = c.s2.x+c.s2.w/2f;
					float y1 = c.s1.y+c.s1.h/2f;					
					float y2 = c.s2.y+c.s2.h/2f;
					
					float dir = (float)Math.atan2(y2-y1, x2-x1);
					// The start is shifted 1.5 units against the perpendicular to centre the
					// 4-unit-thick strip on the line. For a horizontal link (dir 0), px is 36*x1
					// and py is 36*y1 minus 1.5.
					float px = 36f*x1-(float)Math.cos(1.5707964f+dir)*1.5f;
					float py = 36f*y1-(float)Math.sin(1.5707964f+dir)*1.5f;
					float dx = x1 - x2;
					float dy = y1 - y2;
					// Centre-to-centre length, scaled to minimap units.
					float dst = (float)Math.sqrt(dx*dx+dy*dy)*36f;

					sb.setColor(0.5f, 0.5f, 1, 0.5f);
					DrawUtils.drawStretched(sb, connection, px, py, dst, 4, dir);
					sb.setColor(Color.WHITE);
				}
			}
		}
		
		// The label bar is drawn in screen space, not minimap space.
		sb.setProjectionMatrix(normalCamera.combined);

		// The bar is 1.8 line heights tall and sits at the bottom of the screen. labelFont exists
		// only after resize has run.
		DrawUtils.drawStretched(sb, labelBG, 0, 0, Gdx.graphics.getWidth(), labelFont.getLineHeight()*1.8f);
		if(selectedSector.beamer.name!=null){
			DrawUtils.drawText(sb, labelFont, selectedSector.beamer.name, Gdx.graphics.getWidth()/2, labelFont.getLineHeight()/4f, Align.center);
		}
	}
	
	@Override
	public void resize(float w, float h){
		super.resize(w, h);
		// The font is reloaded on every resize so that its size follows the screen scale.
		labelFont = FontLoader.load("trebuchet.ttf", FontUtils.scaleFontSize(48));
	}
	
	@Override
	public void update(float dTime){
		super.update(dTime);
		if(!isMobile){
			float tx = (selectedSector.x+selectedSector.w/2f)*36f;
			float ty = (selectedSector.y+selectedSector.h/2f)*36f;
	
			float dist = curPos.dst(tx, ty);
			// The step is one fifteenth of the remaining distance, but never below 1/15. At 300
			// units away it moves 20; close in, it moves 1/15 per update.
			float speed = Math.max(1, dist);
			MathUtils.move(curPos, tx, ty, speed/15f);
			minimapCamera.position.set(curPos.x, curPos.y, 0);
			minimapCamera.update();
		}
	}
}
