package encode;

import encode.main.Game;
import encode.main.GameMidlet;

/**
 * Camera class handles the logic for scrolling and positioning the view
 * based on the player's position and movement.
 */
public final class Camera
{
	private static Camera	instance;

	// view state
	public int	scrollX;
	public int	scrollY;
	public int	targetX;
	public int	targetY;

	// used for smooth scrolling
	private int				maxScrollX, maxScrollY;
	public long				lastTime;
	private int				velocityX	= 0,
			accelX = 0, velocityY = 0, accelY = 0;
	// view bounds, avoid moving the view too far away from the player
	private static int		lookAheadDistance;
	private static int		tileSize;
	
	public static boolean manualScroll = false;

	public static Camera getInstance()
	{
		if (instance == null)
		{
			instance = new Camera();
		}

		return instance;
	}
	
	public static void setLookAheadDistance(int distance)
	{
		lookAheadDistance = distance;
	}

	// update the current bounds of the map
	public final void updateBounds(int mapNumber)
	{
		if(GameMidlet.player == null)
			return;

			tileSize = World.tileSize * Scale.factor;

			lookAheadDistance = Game.screenWidth / 10;

			// center view on player char, when possible
			if(GameMidlet.player.posX * Scale.factor > Game.centerX)
			{
				if(GameMidlet.player.posX * Scale.factor < (World.columns * tileSize) - Game.centerX -
						tileSize)
				{
					targetX = ((GameMidlet.player.posX * Scale.factor) - Game.centerX);
				}
				else
				{
					// show as much as possible if not enough room
					targetX = ((World.columns * tileSize) - Game.screenWidth);

					if(targetX < 0)
					{
						targetX = 0;
					}
				}
			}
			else
			{
				targetX = 0;
			}

			// A map narrower than the screen gets a negative targetX to center it. For example, a
			// 240 screen and a 200 map give -20.
			if(Game.screenWidth > World.columns * tileSize)
			{
				targetX = -((Game.screenWidth - (World.columns * tileSize)) / 2);
			}

			// if the view is larger than the map height in these rooms, just center vertically
			if( (Game.screenHeight > World.rows * tileSize) && (mapNumber-1 == 57 || mapNumber-1 == 58 || mapNumber-1 == 59 || mapNumber - 1 == 10))
			{
				targetY = -((Game.screenHeight - (World.rows * tileSize)) / 2) ;
			}
			else
			{
				targetY = ((World.rows * tileSize) - Game.screenHeight) ;
			}

			// stop view from moving beyond map bounds
			maxScrollX = (World.columns * tileSize) - Game.screenWidth;

			maxScrollY = ( (World.rows * tileSize) - Game.screenHeight);

			scrollX = targetX;

			if(scrollX < 0)
			{
				scrollX = 0;
			}

			if(scrollX > maxScrollX)
			{
				scrollX = maxScrollX;
			}

			if(scrollY > maxScrollY)
			{
				scrollY = maxScrollY;
			}

			if(targetY > maxScrollY)
			{
				targetY = maxScrollY;
			}
	}
	
	// instantly move to new view position
	public final void snapToTarget()
	{
		scrollX = targetX;
		scrollY = targetY;
	}

	// smoothly scroll to new view position
	public final void smoothMove()
	{
		if (!manualScroll)
		{
			if ( scrollX != targetX )
			{
				// Each step moves about 1/8 of the gap, and accel keeps the low 4 bits as a
				// fraction. For example, a gap of 100 gives 200, a move of 12 and a remainder of
				// 8; the next gap of 88 gives 184, a move of 11 and a remainder of 8.
				velocityX = ( targetX - scrollX) << 1;
				accelX += velocityX;
				scrollX += accelX >> 4;
				accelX &= 15;
				
				if (scrollX < 0)
				{
					scrollX = 0;
				}

				if (scrollX > maxScrollX)
				{
					scrollX = maxScrollX;
				}
			}
		}
		else
		{
			// In manual mode the target is ignored and scrollX is only kept inside the map width.
			if (scrollX < 0)
			{
				scrollX = 0;
			}
			if (scrollX > World.columns * World.tileSize * Scale.factor - Game.screenWidth)
			{
				scrollX = (World.columns * World.tileSize * Scale.factor - Game.screenWidth);
			}			
		}
			

		if ( scrollY != targetY )
		{
			velocityY = ( targetY - scrollY) << 1;
			accelY += velocityY;
			scrollY += accelY >> 4;
			accelY &= 15;
			// Vertical movement has only an upper clamp, so negative centering offsets persist.
			if (scrollY > maxScrollY)
			{
				scrollY = maxScrollY;
			}	
		}
	}
	
	// instantly scrolls to look at object or location
	public final void centerOn (int x, int y )
	{
		// With lastTime at 0, the next followPlayer passes its time check right away.
		lastTime = 0;
		// center on point, check locking bounds
		targetX = ( x - Game.centerX);
		targetY = ( y - Game.centerY);
		if ( targetX < 0 )
			targetX = 0;
		if( targetX > ( ( World.columns * tileSize ) - Game.screenWidth ) )
			targetX = ( ( World.columns * tileSize ) - Game.screenWidth );
		if ( targetY < 0 )
			targetY = 0;
		if( targetY > ( ( World.rows * tileSize ) - Game.screenHeight ) )
			targetY = ( ( World.rows * tileSize ) - Game.screenHeight );

		clampToBounds();
	}

	/**
	 * The arguments are ignored; the view always returns to the origin.
	 */
	public final void resetPosition( int startX, int startY)
	{
			targetX = 0;
			scrollX = 0;
			targetY = 0;
			scrollY = 0;
	}

	// main camera logic update. ensures viewpoint is no further than
	// lookAheadDistance from player, and that viewpoint stays within bounds of room.
	public final void followPlayer()
	{
		smoothMove();

		// Time is in tenths of a second, so retargeting waits until 20 tenths (2 s) after
		// lastTime.
		if ( ( System.currentTimeMillis() / 100L - lastTime ) < 20 )
		{
			return;
		}
		
		int rightBound = 0;
		// Direction 0 looks ahead to the right, and any other direction looks to the left.
		if( GameMidlet.player.mode == 0 )
		{
			rightBound = ( GameMidlet.player.posX * Scale.factor ) + lookAheadDistance;
		}
		else
		{
			rightBound = ( GameMidlet.player.posX * Scale.factor ) - lookAheadDistance;
		}

		// keep camera from following unneccessarily
		// when approaching room edges
		if( ( rightBound > Game.centerX ) &&
				( rightBound < ( tileSize * World.columns ) - Game.centerX ) )
		{
			targetX = rightBound - Game.centerX;
		}
		
		if( ( GameMidlet.player.posY * Scale.factor ) <=
				( ( World.rows * tileSize ) - ( Game.centerY - tileSize ) ) )
		{
			targetY = ( GameMidlet.player.posY * Scale.factor ) -
					( Game.screenHeight - ( Game.centerY - tileSize ) );
		}

		//keep hero from wandering off-screen when next to room edge
		if( GameMidlet.player.mode == WalkingUnit.MODE_DEFAULT )
		{
			if( ( GameMidlet.player.posX * Scale.factor ) < Game.centerX )
			{
				targetX = 0;
			}
		}
		else if( ( GameMidlet.player.posX * Scale.factor ) > ( tileSize * World.columns ) - Game.centerX )
		{
			targetX = ( World.columns * tileSize ) - Game.screenWidth;
		}
		
		clampToBounds();
	}

	/**
	 * Centering sets both scroll and target, so it takes effect at once with no smoothing.
	 */
	private void clampToBounds()
	{
		// center the view when the map is smaller than the screen
		if ( World.mapId >= 0 && World.mapId < World.roomFlags.length && World.roomFlags[World.mapId] == -1 && Game.overlay == null &&
			( Game.screenHeight > ( World.rows * tileSize ) ) )
		{
			scrollY = targetY = -( ( Game.screenHeight - ( World.rows * tileSize ) ) / 2 );
		}
		if( Game.screenWidth > World.columns * tileSize )
		{
			scrollX = targetX = -( ( Game.screenWidth - ( World.columns * tileSize ) ) / 2 );
		}
	}
}
