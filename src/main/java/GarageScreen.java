/*
 * Runs the game's front-end menus as a state machine keyed by the static state field, with each
 * number selecting one screen such as the main menu, settings, career, areas, events, bike choice
 * or event info. A transition sets nextState; update then fills itemIds and TileSlider.count for
 * the new screen, starts the tile slide, picks the first highlighted tile and commits state, and
 * it reads input only when no slide or transition is pending. endFrame renders the 3D garage and
 * the chosen bike for the two bike screens, and draw paints the 2D layer from the same shared
 * state, TileSlider positions and Game globals. onStart must run before update or draw because it
 * allocates the arrays and loads the images and models they use; onExit drops those references
 * again.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;

public final class GarageScreen extends GameScreen
{

	/**
	 * Static, so it outlives instances; onStart reads it to pick the first screen: 0 reloads the
	 * main menu, 9 the events list, and any other value the areas map.
	 */
	public static int state = 0;
	/**
	 * Index of the highlighted tile into itemIds and TileSlider.yPos; the tyre marker in draw is
	 * drawn on this row.
	 */
	private int selection = 0;
	/**
	 * Text ids of the tiles on the current screen, filled when a state is loaded; onStart
	 * allocates 9 slots and onExit sets it to null.
	 */
	private int[] itemIds;
	/**
	 * -1 means no transition is pending; any other value is the state that update loads once the
	 * slide has finished.
	 */
	private int nextState = 0;
	/**
	 * Written by draw from the result of drawTextPaged and read by update, where down-scrolling
	 * stops while it is true.
	 */
	private boolean allShown;
	/**
	 * Scroll position of paged text; reset to 0 whenever a state is loaded or the info page is
	 * flipped.
	 */
	private int scrollOffset = 0;
	private Image downImage = null;
	private Image tyreImage = null;
	private Image backImage = null;
	private Image worldMapImage = null;
	private Image worldMapStripImage = null;
	private Image lockImage = null;
	/**
	 * Heading text id for event info in career mode, set each frame in the events state to 9 +
	 * selection.
	 */
	private int eventTitle;
	private Image[] bikeImages = null;
	private Transform transform = null;
	private Effect garage = null;
	/**
	 * 1-based bike index that wraps within 1..4; endFrame uses menuIndex - 1 as the index into
	 * bikeGroups.
	 */
	private int menuIndex = 1;
	private Group[] bikeGroups;
	private Image trackImage = null;
	/**
	 * Set to 0 in onStart and derived in draw for the track-info screen from currentArea and
	 * currentEvent, giving 1..6.
	 */
	private int trackId;
	/**
	 * Event-info page, kept at 1 or 2 by wrapping in update.
	 */
	private int infoPage = 1;
	/**
	 * Main-menu highlight saved on select and restored when state 0 is loaded again.
	 */
	private int savedSelection = 0;
	/**
	 * Sprite transform passed to drawRegion for the tyre marker; draw steps it through 0, 5, 3 and
	 * 6.
	 */
	private int tyreTransform = 0;
	/**
	 * Milliseconds gathered for the tyre animation; update clears it when no tiles are shown and
	 * draw clears it after 300 ms.
	 */
	private int frameTimer;
	/**
	 * Milliseconds gathered for the blinking ring on the selected area marker; draw resets it once
	 * it passes 400.
	 */
	private int blinkTimer = 0;
	private int bufferWidth = 50;
	private int bufferHeight = 50;
	/**
	 * ARGB pixels for the translucent panel behind a locked area's message, filled in onStart as a
	 * 50 by 50 block.
	 */
	private int[] bufferPixels = null;


	public GarageScreen()
	{
		// Releases the current audio and loads the one with id 1; the 90 degree perspective set
		// here is replaced by 60 in onStart.
		Game.audio.release();
		Game.audio.load( 1 );
		GameScreen.camera.setPerspective( 90, 1, 1000 );
	}


	/**
	 * Does one of three things per call: steps a running slide, or loads a pending state, or
	 * handles input for the current state. Input pressed during a slide or on the frame a state is
	 * loaded is not acted on.
	 */
	public final void update()
	{
		// The tyre animation timer runs only while tiles are shown; screens with no tiles keep it
		// and the transform at 0.
		if( TileSlider.count != 0 )
		{
			frameTimer += GameScreen.frameTimeMs;
		}
		else
		{
			frameTimer = 0;
			tyreTransform = 0;
		}
		// A pending nextState waits here until TileSlider.stepSlide reports the slide as finished.
		if( TileSlider.animating == true )
		{
			TileSlider.stepSlide();
		}
		else if( nextState != -1 )
		{
			//load next state
			switch( nextState )
			{
				// Six tiles with text ids 0..5. Loading a state starts the slide with -1, while
				// leaving a state in the input branch uses 1.
				case 0:
					//MAIN-MENU
					for( int i = 0; i < 6; i++ )
					{
						itemIds[ i ] = i;
					}
					TileSlider.count = 6;
					TileSlider.startSlide( -1 );
					break;
				// States that set count to 0 show no tiles, so no slide starts and draw shows no
				// tyre marker.
				case 1:
					//BIKE-SPEC
					TileSlider.count = 0;
					break;
				case 2:
					//CAREER
					for( int i = 0; i < 2; i++ )
					{
						itemIds[ i ] = i + 19;
					}
					TileSlider.count = 2;
					TileSlider.startSlide( -1 );
					break;
				// Without saved progress this builds the same two-tile list as career and breaks;
				// with progress it falls through to case 14, so count becomes 0 and only the reset
				// question is drawn.
				case 3:
					if( Game.progressChanged == false )
					{
						for( int i = 0; i < 2; i++ )
						{
							itemIds[ i ] = i + 19;
						}
						TileSlider.count = 2;
						TileSlider.startSlide( -1 );
						break;
					}
				case 14:
					//TRACK INFO
					TileSlider.count = 0;
					break;
				// Tile 2 is fixed; tiles 0 and 1 show id 6 or 9 for sound and 7 or 10 for
				// vibration, the same pairs that the settings input branch writes on toggle, so
				// both places must change together.
				case 4:
					//Settings
					itemIds[ 2 ] = 8;
					if( SoundSettings.soundOn == true )
					{
						itemIds[ 0 ] = 6;
					}
					else
					{
						itemIds[ 0 ] = 9;
					}
					if( Game.vibrationOn == true )
					{
						itemIds[ 1 ] = 7;
					}
					else
					{
						itemIds[ 1 ] = 10;
					}
					TileSlider.count = 3;
					TileSlider.startSlide( -1 );
					break;
				case 5:
					//HELP
					TileSlider.count = 0;
					break;
				case 6:
					//ABOUT
					TileSlider.count = 0;
					break;
				case 7:
					//LANG
					for( int i = 0; i < 5; i++ )
					{
						itemIds[ i ] = i + 11;
					}
					TileSlider.count = 5;
					TileSlider.startSlide( -1 );
					break;
				case 8:
					//AREAS
					for( int i = 0; i < 3; i++ )
					{
						itemIds[ i ] = i + 21;
					}
					TileSlider.count = 3;
					TileSlider.startSlide( -1 );
					break;
				case 9:
					//EVENTS
					for( int i = 0; i < 6; i++ )
					{
						itemIds[ i ] = i + 24;
					}
					TileSlider.count = 6;
					TileSlider.startSlide( -1 );
					break;
				case 10:
					TileSlider.count = 0;
					break;
				case 11:
					itemIds[ 0 ] = 38;
					TileSlider.count = 1;
					TileSlider.startSlide( -1 );
					break;
				case 12:
					//EVENT INFO
					TileSlider.count = 0;
					// Body text for event info; e.g. currentEvent 2 gives id 33, which draw pages
					// through on page 1.
					itemIds[ 0 ] = 31 + Game.currentEvent;
					break;
				case 13:
					//CAREER (after a new start)
					for( int i = 0; i < 2; i++ )
					{
						itemIds[ i ] = i + 19;
					}
					TileSlider.count = 2;
					TileSlider.startSlide( -1 );
					break;
				default:
					break;
			}
			//initial selection for the new state
			if( nextState == 9 )
			{
				//EVENTS
				if( Game.areaProgress[ Game.currentArea ] == 6 )
				{
					selection = Game.areaProgress[ Game.currentArea ] - 1;
				}
				else
				{
					selection = Game.areaProgress[ Game.currentArea ];
				}
			}
			else if( nextState == 8 )
			{
				//AREAS
				selection = Game.unlockedArea;
			}
			else if( nextState == 0 )
			{
				//MainMenu
				selection = savedSelection;
			}
			else
			{
				selection = 0;
			}

			// state is committed only after itemIds and count are ready; clearing nextState lets
			// input be read from the next call.
			state = nextState;
			nextState = -1;
			scrollOffset = 0;
		}
		else
		{
			//key bits: 1 up, 2 down, 4 left, 8 right, 0x10 and 0x40 select, 0x20 back
			switch( state )
			{
				// Up and down wrap through the tiles and skip tile 1 while progressChanged is
				// false, e.g. 2 up goes 1 then 0, and 0 down goes 1 then 2. Select maps tile n to
				// state n + 1, so tile 0 opens state 1 and tile 5 opens state 6; back opens the
				// quit state 11.
				case 0: //MAIN MENU
					if( ( Input.keys & 1 ) != 0 )
					{
						selection--;
						if( Game.progressChanged == false && selection == 1 )
						{
							selection = 0;
						}
						if( selection < 0 )
						{
							selection = TileSlider.count - 1;
						}
					}
					else if( ( Input.keys & 2 ) != 0 )
					{
						selection++;
						if( Game.progressChanged == false && selection == 1 )
						{
							selection = 2;
						}
						if( selection >= TileSlider.count )
						{
							selection = 0;
						}
					}
					if( ( ( Input.keys & 0x10 ) != 0 ) || ( Input.keys & 0x40 ) != 0 )
					{
						savedSelection = selection;
						nextState = selection + 1;
						TileSlider.startSlide( 1 );
					}
					else if( ( Input.keys & 0x20 ) != 0 )
					{
						nextState = 11;
						TileSlider.startSlide( 1 );
					}
					break;

				// Left and right cycle menuIndex with wrap, e.g. 1 left gives 4 and 4 right gives
				// 1.
				case 1: //BIKE - SPEC
					if( ( Input.keys & 4 ) != 0 )
					{
						menuIndex--;
						if( menuIndex < 1 )
						{
							menuIndex = 4;
						}
					}
					else if( ( Input.keys & 8 ) != 0 )
					{
						menuIndex++;
						if( menuIndex > 4 )
						{
							menuIndex = 1;
						}
					}
					if( ( ( Input.keys & 0x10 ) != 0 ) || ( Input.keys & 0x40 ) != 0 )
					{
						// Select starts a quick race with a fixed area, track and event for each
						// bike, e.g. bike 3 gives area 0, track 2, event 2, and opens event info
						// without a slide; quickRace later sends back from event info to this
						// screen.
						Game.quickRace = true;
						Game.selectedBike = menuIndex;
						switch( menuIndex )
						{
							case 1:
								Game.currentArea = 2;
								Game.trackNumber = 5;
								Game.currentEvent = 0;
								break;
							case 2:
								Game.currentArea = 1;
								Game.trackNumber = 3;
								Game.currentEvent = 1;
								break;
							case 3:
								Game.currentArea = 0;
								Game.trackNumber = 2;
								Game.currentEvent = 2;
								break;
							case 4:
								Game.currentArea = 2;
								Game.trackNumber = 6;
								Game.currentEvent = 3;
								break;
							default:
								break;
						}
						infoPage = 1;
						nextState = 12;
					}
					else if( ( Input.keys & 0x20 ) != 0 )
					{
						// Back resets the bike to 1; no slide is started, so the main menu loads
						// on the next update.
						menuIndex = 1;
						nextState = 0;
					}
					break;

				// Tile 0 opens the areas map (8) and tile 1 the bike choice (10).
				case 2: //CAREER
					if( ( Input.keys & 1 ) != 0 )
					{
						selection--;
						if( selection < 0 )
						{
							selection = TileSlider.count - 1;
						}
					}
					else if( ( Input.keys & 2 ) != 0 )
					{
						selection++;
						if( selection >= TileSlider.count )
						{
							selection = 0;
						}
					}
					if( ( ( Input.keys & 0x10 ) != 0 ) || ( Input.keys & 0x40 ) != 0 )
					{
						if( selection == 0 )
						{
							nextState = 8;
						}
						else
						{
							nextState = 10;
						}
						TileSlider.startSlide( 1 );
					}
					else if( ( Input.keys & 0x20 ) != 0 )
					{
						nextState = 0;
						TileSlider.startSlide( 1 );
					}
					break;

				case 3:
					// With saved progress, select clears the unlocked area, each area's progress,
					// the all-done flag and every entry of Records.scores, then saves through
					// Game.storage, all before the career list (13) is loaded.
					if( Game.progressChanged == true )
					{
						if( ( ( Input.keys & 0x10 ) != 0 ) || ( Input.keys & 0x40 ) != 0 )
						{
							nextState = 13;
							//reset progress
							Game.progressChanged = false;
							Game.unlockedArea = 0;
							for( int i = 0; i < Game.areaProgress.length; i++ )
							{
								Game.areaProgress[ i ] = 0;
							}
							Game.allAreasDone = false;
							for( int i = 0; i < Records.scores.length; i++ )
							{
								Records.scores[ i ] = 0;
							}
							Game.storage.save();
							break;
						}
						else if( ( Input.keys & 0x20 ) != 0 )
						{
							nextState = 0;
							break;
						}
					}
					else
					{
						// With no progress to reset, the screen passes straight on to the career
						// list.
						nextState = 13;
					}
					break;

				// Select on tile 0 or 1 toggles the setting in place and swaps its tile text
				// without any transition; tile 2 opens the language list (7).
				case 4: //SETTINGS
					if( ( Input.keys & 1 ) != 0 )
					{
						selection--;
						if( selection < 0 )
						{
							selection = TileSlider.count - 1;
						}
					}
					else if( ( Input.keys & 2 ) != 0 )
					{
						selection++;
						if( selection >= TileSlider.count )
						{
							selection = 0;
						}
					}
					if( ( ( Input.keys & 0x10 ) != 0 ) || ( Input.keys & 0x40 ) != 0 )
					{
						if( selection == 0 )
						{
							SoundSettings.soundOn = !SoundSettings.soundOn;
							// Audio starts or stops at once to follow the new flag.
							if( SoundSettings.soundOn == true )
							{
								itemIds[ 0 ] = 6;
								Game.audio.start();
							}
							else
							{
								itemIds[ 0 ] = 9;
								Game.audio.stop();
							}
						}
						else if( selection == 1 )
						{
							Game.vibrationOn = !Game.vibrationOn;
							// MainMIDlet.vibrate is called only when vibration is being turned on.
							if( Game.vibrationOn == true )
							{
								itemIds[ 1 ] = 7;
								MainMIDlet.vibrate();
							}
							else
							{
								itemIds[ 1 ] = 10;
							}
						}
						else
						{
							nextState = 7;
							TileSlider.startSlide( 1 );
						}

					}
					else if( ( Input.keys & 0x20 ) != 0 )
					{
						nextState = 0;
						TileSlider.startSlide( 1 );
					}
					break;

				// Up first clears allShown if the text is scrolled, so that the following step can
				// decrement; down increments only while draw reported more text. Back returns to
				// the main menu without a slide.
				case 5: //HELP
					if( ( Input.keys & 1 ) != 0 )
					{
						if( allShown == true )
						{
							if( scrollOffset > 0 )
							{
								allShown = false;
							}
						}
						if( allShown == false )
						{
							if( scrollOffset > 0 )
							{
								scrollOffset--;
							}
						}
					}
					else if( ( Input.keys & 2 ) != 0 )
					{
						if( allShown == false )
						{
							scrollOffset++;
						}
					}
					else if( ( Input.keys & 0x20 ) != 0 )
					{
						nextState = 0;
					}
					break;

				// Scrolls like help; the back check here stands outside the up/down chain, so it
				// is acted on even when up or down is also set.
				case 6: //ABOUT
					if( ( Input.keys & 1 ) != 0 )
					{
						if( allShown == true )
						{
							if( scrollOffset > 0 )
							{
								allShown = false;
							}
						}
						if( allShown == false )
						{
							if( scrollOffset > 0 )
							{
								scrollOffset--;
							}
						}
					}
					else if( ( Input.keys & 2 ) != 0 )
					{
						if( allShown == false )
						{
							scrollOffset++;
						}
					}
					if( ( Input.keys & 0x20 ) != 0 )
					{
						nextState = 0;
					}
					break;

				// Records.language keeps the 1-based choice (selection + 1) while the three fonts
				// receive the 0-based selection; settings is reloaded afterwards.
				case 7: //LANGUAGE
					if( ( Input.keys & 1 ) != 0 )
					{
						selection--;
						if( selection < 0 )
						{
							selection = TileSlider.count - 1;
						}
					}
					else if( ( Input.keys & 2 ) != 0 )
					{
						selection++;
						if( selection >= TileSlider.count )
						{
							selection = 0;
						}
					}
					if( ( ( Input.keys & 0x10 ) != 0 ) || ( Input.keys & 0x40 ) != 0 )
					{
						//switch language of all text sets
						Records.language = selection + 1;
						GameScreen.textFont.loadLanguage( selection );
						GameScreen.bannerFont.loadLanguage( selection );
						GameScreen.headingFont.loadLanguage( selection );
						nextState = 4;
						TileSlider.startSlide( 1 );
						break;
					}
					else if( ( Input.keys & 0x20 ) != 0 )
					{
						nextState = 4;
						TileSlider.startSlide( 1 );
					}
					break;

				// Up wraps to the fixed index 2 and down wraps by count. Select sets currentArea
				// and clears quickRace even on a locked area, but moves on to events only when
				// selection is at most unlockedArea.
				case 8: //AREAS
					if( ( Input.keys & 1 ) != 0 )
					{
						selection--;
						if( selection < 0 )
						{
							selection = 2;
						}
					}
					else if( ( Input.keys & 2 ) != 0 )
					{
						selection++;
						if( selection >= TileSlider.count )
						{
							selection = 0;
						}
					}
					if( ( ( Input.keys & 0x10 ) != 0 ) || ( Input.keys & 0x40 ) != 0 )
					{
						Game.quickRace = false;
						Game.currentArea = selection;
						if( selection <= Game.unlockedArea )
						{
							nextState = 9;
							TileSlider.startSlide( 1 );
						}
						break;
					}
					else if( ( Input.keys & 0x20 ) != 0 )
					{
						nextState = 13;
						TileSlider.startSlide( 1 );
					}
					break;

				case 9: //EVENTS
					// Only the i equal to selection matches, so eventTitle becomes 9 + selection
					// for selections 0..5.
					for( int i = 0; i < 6; i++ )
					{
						if( selection == i )
						{
							eventTitle = 9 + i;
						}
					}
					// Up from 0 wraps to the smaller of areaProgress and the last tile; down
					// advances only while the next event is unlocked, else wraps to 0, e.g. with
					// progress 2 it cycles 0, 1, 2, 0.
					if( ( Input.keys & 1 ) != 0 )
					{
						selection--;
						if( selection < 0 )
						{
							if( Game.areaProgress[ Game.currentArea ] <= TileSlider.count - 1 )
							{
								selection = Game.areaProgress[ Game.currentArea ];
							}
							else
							{
								selection = TileSlider.count - 1;
							}
						}
					}
					else if( ( Input.keys & 2 ) != 0 )
					{
						if( selection < TileSlider.count - 1 && selection < Game.areaProgress[ Game.currentArea ] )
						{
							selection++;
						}
						else
						{
							selection = 0;
						}
					}
					// The highlighted tile becomes currentEvent, which draws and starts that event
					// from event info.
					if( ( ( Input.keys & 0x10 ) != 0 ) || ( Input.keys & 0x40 ) != 0 )
					{
						infoPage = 1;
						nextState = 12;
						Game.currentEvent = selection;
						TileSlider.startSlide( 1 );
					}
					else if( ( Input.keys & 0x20 ) != 0 )
					{
						nextState = 8;
						TileSlider.startSlide( 1 );
					}
					break;

				// Bike choice for career; cycles menuIndex like the bike-spec screen. Select is
				// ignored for a locked bike, e.g. unlockedArea 0 and menuIndex 2 gives 0 < 1 with
				// allAreasDone false; otherwise it stores selectedBike. Select and back both
				// return to the career list with two tiles.
				case 10:
					if( ( Input.keys & 4 ) != 0 )
					{
						menuIndex--;
						if( menuIndex < 1 )
						{
							menuIndex = 4;
						}
					}
					else if( ( Input.keys & 8 ) != 0 )
					{
						menuIndex++;
						if( menuIndex > 4 )
						{
							menuIndex = 1;
						}
					}
					if( ( ( Input.keys & 0x10 ) != 0 ) || ( Input.keys & 0x40 ) != 0 )
					{
						if( Game.unlockedArea < ( menuIndex - 1 ) && Game.allAreasDone == false )
						{
							//locked entries cannot be selected
							break;
						}
						Game.selectedBike = menuIndex;
						TileSlider.count = 2;
						nextState = 13;
						TileSlider.startSlide( 1 );
						break;
					}
					else if( ( Input.keys & 0x20 ) != 0 )
					{
						nextState = 13;
						TileSlider.count = 2;
						TileSlider.startSlide( 1 );
					}
					break;

				// Select calls Input.owner.quit; back returns to the main menu.
				case 11: //QUIT
					if( ( ( Input.keys & 0x10 ) != 0 ) || ( Input.keys & 0x40 ) != 0 )
					{
						Input.owner.quit();
					}
					else if( ( Input.keys & 0x20 ) != 0 )
					{
						nextState = 0;
						TileSlider.startSlide( 1 );
					}
					break;

				case 12: //EVENT INFO
					// Up and down scroll only page 1; left and right flip between pages 1 and 2
					// with wrap and reset the scroll. Select switches to screen 2 + currentEvent;
					// back returns to the bike spec in a quick race or to the events list
					// otherwise, without a slide.
					if( ( Input.keys & 1 ) != 0 )
					{
						if( infoPage == 1 )
						{
							if( allShown == true )
							{
								if( scrollOffset > 0 )
								{
									allShown = false;
								}
							}
							if( allShown == false )
							{
								if( scrollOffset > 0 )
								{
									scrollOffset--;
								}
							}
						}
					}
					else if( ( Input.keys & 2 ) != 0 )
					{
						if( infoPage == 1 )
						{
							if( allShown == false )
							{
								scrollOffset++;
							}
						}
					}
					if( ( Input.keys & 4 ) != 0 )
					{
						infoPage--;
						if( infoPage < 1 )
						{
							infoPage = 2;
						}
						allShown = false;
						scrollOffset = 0;
					}
					else if( ( Input.keys & 8 ) != 0 )
					{
						infoPage++;
						if( infoPage > 2 )
						{
							infoPage = 1;
						}
						allShown = false;
						scrollOffset = 0;
					}
					if( ( ( Input.keys & 0x10 ) != 0 ) || ( Input.keys & 0x40 ) != 0 )
					{
						Game.screenManager.switchTo( 2 + Game.currentEvent );
						break;
					}
					else if( ( Input.keys & 0x20 ) != 0 )
					{
						if( Game.quickRace == true )
						{
							nextState = 1;
							break;
						}
						nextState = 9;
						break;
					}
					break;

				// Same as career, except that entering bike choice first resets menuIndex to 1.
				case 13: //CAREER (after a new start)
					if( ( Input.keys & 1 ) != 0 )
					{
						selection--;
						if( selection < 0 )
						{
							selection = TileSlider.count - 1;
						}
					}
					else if( ( Input.keys & 2 ) != 0 )
					{
						selection++;
						if( selection >= TileSlider.count )
						{
							selection = 0;
						}
					}
					if( ( ( Input.keys & 0x10 ) != 0 ) || ( Input.keys & 0x40 ) != 0 )
					{
						if( selection == 0 )
						{
							nextState = 8;
						}
						else
						{
							menuIndex = 1;
							nextState = 10;
						}
						TileSlider.startSlide( 1 );
					}
					else if( ( Input.keys & 0x20 ) != 0 )
					{
						nextState = 0;
						TileSlider.startSlide( 1 );
					}
					break;

				case 14: //TRACK INFO
					// Select switches to the race screen for the event; back restores the body
					// text id and reloads event info.
					if( ( ( Input.keys & 0x10 ) != 0 ) || ( Input.keys & 0x40 ) != 0 )
					{
						Game.screenManager.switchTo( 2 + Game.currentEvent );
					}
					else if( ( Input.keys & 0x20 ) != 0 )
					{
						itemIds[ 0 ] = 31 + Game.currentEvent;
						nextState = 12;
					}
					break;
			}
		}
	}


	/**
	 * Binds and clears the 3D target on every call, so the clear runs in every state; only states
	 * 1 and 10 draw the garage and the current bike before the target is released.
	 */
	public final void endFrame()
	{
		//3D stuff
		GameScreen.graphics3D.bindTarget( GameScreen.graphics );
		//clear both color and depth buffers of the bound render target
		GameScreen.graphics3D.clear( GameScreen.background );

		//render the scene
		if( state == 1 || state == 10 )
		{
			garage.render();

			// The camera is placed and aimed each frame; the eye for lookAt is read from entries
			// 3, 7 and 11 of camera.matrix.
			GameScreen.camera.setPosition( 0, -5, -20 );
			//point the camera at the bike
			GameScreen.camera.lookAt( GameScreen.camera.matrix[ 3 ], GameScreen.camera.matrix[ 7 ], GameScreen.camera.matrix[ 11 ],
					0, -5, -20, 0, 1, 0 );
			//animate at time zero to restore original pose
			bikeGroups[ menuIndex - 1 ].animate( 0 );
			//render the bike with the transform prepared in onStart
			GameScreen.graphics3D.render( bikeGroups[ menuIndex - 1 ], transform );
		}
		//release the render target & flush the rendered effects
		GameScreen.graphics3D.releaseTarget();
	}


	public final void draw()
	{
		//background
		if( state != 1 && state != 8 && state != 10 )
		{
			GameScreen.graphics.setColor( 0x082125 );
			GameScreen.graphics.fillRect( 0, 0, Game.screenWidth, Game.screenHeight );
			GameScreen.graphics.drawImage( Game.logoImage, ( Game.screenWidth >> 1 ) -
								 ( Game.logoImage.getWidth() >> 1 ),
							( Game.screenHeight >> 1 ) -
							( Game.logoImage.getHeight() >> 1 ), 0 );

		}
		//Paint moving tyres
		//Go at tyreTransform corresponding to time between 2 ticks
		if( ( frameTimer / 100 ) == 0 )
		{
			tyreTransform = 0;
		}
		else if( ( frameTimer / 100 ) == 1 )
		{
			tyreTransform = 5;
		}
		else if( ( frameTimer / 100 ) == 2 )
		{
			tyreTransform = 3;
		}
		else if( ( frameTimer / 100 ) >= 3 )
		{
			tyreTransform = 6;
			frameTimer = 0;
		}
		// Copies of the border go along the bottom edge in steps of 3 pixels; the count is
		// screenWidth divided by the border image width.
		for( int i = 0; i < ( Game.screenWidth / Game.borderImage.getWidth() ); i++ )
		{
			GameScreen.graphics.drawImage( Game.borderImage, i * 3, Game.screenHeight - Game.borderImage.getHeight(), 0 );
		}

		//Paint all its elements
		switch( state )
		{
			case 0:
				//MAIN MENU
				if( Game.progressChanged == false )
				{
					GameScreen.graphics.drawImage( lockImage, TileSlider.xPos[ 1 ] + GameScreen.textFont.getLineWidth( itemIds[ 1 ] ) +
											   5, TileSlider.yPos[ 1 ] + 3, 0 );
				}
				for( int i = 0; i < TileSlider.count; i++ )
				{
					if( selection == i )
					{
						//Paint the menu items selected
						GameScreen.highlightFont.drawText( itemIds[ i ], TileSlider.xPos[ i ], TileSlider.yPos[ i ] );
					}
					else
					{
						GameScreen.textFont.drawText( itemIds[ i ], TileSlider.xPos[ i ], TileSlider.yPos[ i ] );
					}
				}
				break;
			case 1:
				//BIKE SPEC
				GameScreen.headingFont.drawText( 8, 3, 2 );
				GameScreen.graphics.drawImage( Game.specImage, Game.screenWidth >> 4, ( ( Game.screenHeight - Game.borderImage.getHeight() ) -
												 Game.specImage.getHeight() ) - 35, 0 );
				//Show left and right Arrow
				GameScreen.graphics.drawRegion( downImage, 0, 0, downImage.getWidth(), downImage.getHeight(),
								 5, 0, ( Game.screenHeight >> 1 ) - 10, 0 );
				GameScreen.graphics.drawRegion( downImage, 0, 0, downImage.getWidth(), downImage.getHeight(),
								 6, Game.screenWidth - 16, ( Game.screenHeight >> 1 ) - 10, 0 );
				//print values
				GameScreen.textFont.drawText( menuIndex + 69, 30, 30 ); //Bike title according to bike

				// Labels 74, 75 and 86 are right-aligned to end at screenWidth/2 - screenWidth/16,
				// with values menuIndex + 75, + 79 and + 86 beside them, e.g. bike 2 shows 77, 81
				// and 88; the rows are 25 pixels apart from three quarters of the height.
				GameScreen.textFont.drawText( 74, ( Game.screenWidth >> 1 ) - ( Game.screenWidth >> 4 ) - GameScreen.textFont.getLineWidth( 74 ), ( Game.screenHeight >> 1 ) + ( Game.screenHeight >> 2 ) );
				GameScreen.textFont.drawText( menuIndex + 75, ( Game.screenWidth >> 1 ) + 10, ( Game.screenHeight >> 1 ) + ( Game.screenHeight >> 2 ) );
				GameScreen.textFont.drawText( 75, ( Game.screenWidth >> 1 ) - ( Game.screenWidth >> 4 ) - GameScreen.textFont.getLineWidth( 75 ), ( Game.screenHeight >> 1 ) + ( Game.screenHeight >> 2 ) + 25 );
				GameScreen.textFont.drawText( menuIndex + 79, ( Game.screenWidth >> 1 ) + 10, ( Game.screenHeight >> 1 ) + ( Game.screenHeight >> 2 ) + 25 );
				GameScreen.textFont.drawText( 86, ( Game.screenWidth >> 1 ) - ( Game.screenWidth >> 4 ) - GameScreen.textFont.getLineWidth( 86 ), ( Game.screenHeight >> 1 ) + ( Game.screenHeight >> 2 ) + 50 );
				GameScreen.textFont.drawText( menuIndex + 86, ( Game.screenWidth >> 1 ) + 10, ( Game.screenHeight >> 1 ) + ( Game.screenHeight >> 2 ) + 50 );

				break;

			case 2:
				//CAREER
				for( int i = 0; i < TileSlider.count; i++ )
				{
					if( selection == i )
					{
						//Paint the menu items selected
						GameScreen.highlightFont.drawText( itemIds[ i ], TileSlider.xPos[ i ], TileSlider.yPos[ i ] );
					}
					else
					{
						GameScreen.textFont.drawText( itemIds[ i ], TileSlider.xPos[ i ], TileSlider.yPos[ i ] );
					}
				}
				break;
			case 3:
				// The reset question is centred around half the height from its wrapped block
				// height. Without progress, draw moves state to 13 directly, showing the career
				// list whose tiles update already loaded for state 3.
				if( Game.progressChanged == true )
				{
					int height = GameScreen.textFont.getBlockHeight( 85, Game.screenWidth >> 4 );

					GameScreen.textFont.drawLineWrapped( 85, Game.screenWidth >> 4, ( Game.screenHeight >> 1 ) - height +
										  17, Game.screenWidth >> 4 );
				}
				else
				{
					state = 13;
				}
				break;
			case 4:
				//SETTINGS
				GameScreen.headingFont.drawText( 0, 3, 2 );
				for( int i = 0; i < TileSlider.count; i++ )
				{
					if( selection == i )
					{
						GameScreen.highlightFont.drawText( itemIds[ i ], TileSlider.xPos[ i ], TileSlider.yPos[ i ] );
					}
					else
					{
						GameScreen.textFont.drawText( itemIds[ i ], TileSlider.xPos[ i ], TileSlider.yPos[ i ] );
					}
				}
				break;

			case 5:
				//HELP
				GameScreen.headingFont.drawText( 1, 3, 2 );
				// drawTextPaged returns whether the rest of the text fits; transform 3 turns the
				// arrow up (rotate 180) and shows it once scrolled, and the down arrow stays while
				// more text remains.
				allShown = GameScreen.textFont.drawTextPaged( 18, Game.screenWidth >> 4, ( Game.screenHeight >> 3 ) + 20,
									Game.screenHeight - ( Game.screenHeight >> 3 ) - 20, scrollOffset );
				//print text starting from scrollOffset
				if( scrollOffset != 0 )
				{
					GameScreen.graphics.drawRegion( downImage, 0, 0, downImage.getWidth(), downImage.getHeight(),
									 3, ( Game.screenWidth >> 1 ) - 7, ( Game.screenHeight - downImage.getHeight() ) - 3, 0 );
				}
				if( allShown == false )
				{
					GameScreen.graphics.drawImage( downImage, ( Game.screenWidth >> 1 ) + 5, ( Game.screenHeight - downImage.getHeight() ) - 3, 0 );
				}
				break;

			case 6:
			{
				//ABOUT
				GameScreen.headingFont.drawText( 2, 3, 2 );
				// A text that fits in half the screen at a quarter-width margin is centred
				// vertically with no paging and allShown left unchanged; a longer text pages and
				// scrolls like help.
				int height;
				if( ( height = GameScreen.textFont.getBlockHeight( 17, Game.screenWidth >> 2 ) )
					<
					( Game.screenHeight >> 1 )
					)
				{
					GameScreen.textFont.drawTextBlock( 17, Game.screenWidth >> 2, ( Game.screenHeight >> 1 ) - ( height >> 1 ),
							Game.screenHeight, 0, Game.screenWidth >> 2 );
				}
				else
				{
					allShown = GameScreen.textFont.drawTextPaged( 17, Game.screenWidth >> 4, ( Game.screenHeight >> 3 ) +
													  20, Game.screenHeight - ( Game.screenHeight >> 3 ) - 20, scrollOffset );
					if( scrollOffset != 0 )
					{
						GameScreen.graphics.drawRegion( downImage, 0, 0, downImage.getWidth(), downImage.getHeight(),
										 3, ( Game.screenWidth >> 1 ) - ( downImage.getWidth() >> 1 ), ( Game.screenHeight - ( 6 * ( downImage.getHeight() ) ) ), 0 );
					}
					if( allShown == false )
					{
						GameScreen.graphics.drawImage( downImage, ( Game.screenWidth >> 1 ) - ( downImage.getWidth() >> 1 ),
										( Game.screenHeight - downImage.getHeight() ) - 5, 0 );
					}
				}
				break;
			}

			case 7:
				//LANG
				GameScreen.headingFont.drawText( 3, 3, 2 );
				for( int i = 0; i < TileSlider.count; i++ )
				{
					if( selection == i )
					{
						GameScreen.highlightFont.drawText( itemIds[ i ], TileSlider.xPos[ i ], TileSlider.yPos[ i ] );
					}
					else
					{
						GameScreen.textFont.drawText( itemIds[ i ], TileSlider.xPos[ i ], TileSlider.yPos[ i ] );
					}
				}
				break;


			case 8:
				//AREAS
				//Tile the background from top
				for( int i = 0; i < ( Game.screenWidth / Game.borderImage.getWidth() );
					 i++ )
				{
					GameScreen.graphics.drawImage( Game.borderImage, i * 3, 0, 0 );
				}
				//Set the image for the map
				GameScreen.graphics.drawImage( worldMapImage, 0, 21, 0 );
				//Set the image for the map's sea strip
				for( int i = 0; i < 14; i++ )
				{
					GameScreen.graphics.drawImage( worldMapStripImage, 0, 201 + ( i * 7 ), 0 );
				}
				GameScreen.headingFont.drawText( 7, 3, 2 );
				//Now the 3 areas
				GameScreen.graphics.setColor( 0xF000FF );
				GameScreen.graphics.fillArc( 110, 78, 8, 8, 0, 360 );
				GameScreen.graphics.fillArc( 198, 128, 8, 8, 0, 360 );
				GameScreen.graphics.fillArc( 50, 68, 8, 8, 0, 360 );

				//paint items
				for( int i = 0; i < TileSlider.count; i++ )
				{

					// Only a highlighted, unlocked area blinks: the small ring shows for the first
					// 200 ms of blinkTimer, the large ring after that, and the timer restarts once
					// past 400.
					if( selection == i && i <= Game.unlockedArea )
					{
						//Paint the menu items selected
						GameScreen.highlightFont.drawText( itemIds[ i ], TileSlider.xPos[ i ], TileSlider.yPos[ i ] );
						blinkTimer += GameScreen.frameTimeMs;
						GameScreen.graphics.setColor( 255 );
						switch( selection )
						{
							case 0:
								//blink arc
								if( blinkTimer <= 200 )
								{
									GameScreen.graphics.drawArc( 108, 76, 12, 12, 0, 360 );
								}
								else
								{
									GameScreen.graphics.drawArc( 104, 72, 20, 20, 0, 360 );
								}
								if( blinkTimer > 400 )
								{
									blinkTimer = 0;
								}
								//draw icon
								if( nextState == -1 && TileSlider.animating == false )
								{
									// That area's best score from Records.scores (entries 19, 20,
									// 21 for areas 0, 1, 2) appears only when above 0 and the
									// slide has settled.
									if( Records.scores[ 19 ] > 0 )
									{
										GameScreen.bannerFont.drawNumber( Records.scores[ 19 ], Game.screenWidth - 20, TileSlider.yPos[ i ] );
									}
								}
								break;
							case 1:
								//blink arc
								if( blinkTimer <= 200 )
								{
									GameScreen.graphics.drawArc( 196, 126, 12, 12, 0, 360 );
								}
								else
								{
									GameScreen.graphics.drawArc( 192, 122, 20, 20, 0, 360 );
								}
								if( blinkTimer > 400 )
								{
									blinkTimer = 0;
								}
								if( nextState == -1 && TileSlider.animating == false )
								{
									if( Records.scores[ 20 ] > 0 )
									{
										GameScreen.bannerFont.drawNumber( Records.scores[ 20 ], Game.screenWidth - 20, TileSlider.yPos[ i ] );
									}
								}
								break;
							case 2:
								//blink arc
								if( blinkTimer <= 200 )
								{
									GameScreen.graphics.drawArc( 48, 66, 12, 12, 0, 360 );
								}
								else
								{
									GameScreen.graphics.drawArc( 44, 62, 20, 20, 0, 360 );
								}
								if( blinkTimer > 400 )
								{
									blinkTimer = 0;
								}
								if( nextState == -1 && TileSlider.animating == false )
								{
									if( Records.scores[ 21 ] > 0 )
									{
										GameScreen.bannerFont.drawNumber( Records.scores[ 21 ], Game.screenWidth - 20, TileSlider.yPos[ i ] );
									}
								}
								break;
						}//switch
					}
					else
					{
						//Paint the menu items non-selected
						GameScreen.textFont.drawText( itemIds[ i ], TileSlider.xPos[ i ], TileSlider.yPos[ i ] );
						// While the highlighted area is locked, a translucent panel with a yellow
						// outline and message 126 or 127 is painted; a message wider than
						// screenWidth - 30 is wrapped instead of centred.
						if( selection > Game.unlockedArea )
						{
							int panelX = ( ( Game.screenWidth ) - 20 );
							//Paint the translucent panel
							GameScreen.graphics.setColor( 0xF9F100 );
							GameScreen.graphics.drawRGB( bufferPixels, 0, 5, 10, 100, panelX, 50, true );
							GameScreen.graphics.drawRoundRect( 10, 100, panelX, 50, 10, 10 );
							if( selection == 1 )
							{
								if( GameScreen.textFont.getLineWidth( 126 ) > ( Game.screenWidth - 30 ) )
								{
									GameScreen.textFont.drawLineWrapped( 126, ( Game.screenWidth >> 3 ) +
												 ( Game.screenWidth >> 5 ), ( Game.screenHeight >> 1 ) - ( Game.screenHeight >> 3 )
															   - 10, ( Game.screenWidth >> 1 ) - 10
									);
								}
								else
								{
									GameScreen.textFont.drawText( 126, ( Game.screenWidth >> 1 ) - ( GameScreen.textFont.getLineWidth( 126 ) >> 1 ), 120 );
								}
							}
							else if( selection == 2 )
							{
								if( GameScreen.textFont.getLineWidth( 127 ) > ( Game.screenWidth - 30 ) )
								{
									GameScreen.textFont.drawLineWrapped( 127, ( Game.screenWidth >> 3 ) +
												 ( Game.screenWidth >> 5 ), ( Game.screenHeight >> 1 ) - ( Game.screenHeight >> 3 )
															   - 10, ( Game.screenWidth >> 1 ) - 10
									);
								}
								else
								{
									GameScreen.textFont.drawText( 127, ( Game.screenWidth >> 1 ) - ( GameScreen.textFont.getLineWidth( 127 ) >> 1 ), 120 );
								}
							}

						}
					}
					//Paint the lock if location not available
					if( i > Game.unlockedArea )
					{
						GameScreen.graphics.drawImage( lockImage, TileSlider.xPos[ i ] + GameScreen.textFont.getLineWidth( itemIds[ i ] ) + 5, TileSlider.yPos[ i ], 0 );
					}
				}
				//Icon
				if( Game.unlockedArea >= 1 )
				{
					if( nextState == -1 && TileSlider.animating == false )
					{
						GameScreen.bannerFont.drawNumber( Records.scores[ 19 ], Game.screenWidth - 20, ( ( Game.screenHeight - 50 ) - ( TileSlider.count * 40 ) ) );
					}
				}
				if( Game.unlockedArea == 2 )
				{
					if( nextState == -1 && TileSlider.animating == false )
					{
						GameScreen.bannerFont.drawNumber( Records.scores[ 20 ], Game.screenWidth - 20, ( ( Game.screenHeight - 50 ) - ( ( TileSlider.count - 1 ) * 40 ) ) );
					}
				}
				if( Game.areaProgress[ 2 ] == 5 )
				{
					if( nextState == -1 && TileSlider.animating == false )
					{
						GameScreen.bannerFont.drawNumber( Records.scores[ 21 ], Game.screenWidth - 20, ( ( Game.screenHeight - 50 ) - ( ( TileSlider.count - 2 ) * 40 ) ) );
					}
				}
				break;

			case 9:
				//EVENTS
				GameScreen.headingFont.drawText( 6, 3, 2 );
				for( int i = 0; i < TileSlider.count; i++ )
				{
					if( selection == i )
					{
						GameScreen.highlightFont.drawText( itemIds[ i ], TileSlider.xPos[ i ], TileSlider.yPos[ i ] );
					}
					else
					{
						GameScreen.textFont.drawText( itemIds[ i ], TileSlider.xPos[ i ], TileSlider.yPos[ i ] );
						// Events beyond the area's progress get the lock image, but only when they
						// are not highlighted.
						if( i > Game.areaProgress[ Game.currentArea ] )
						{
							GameScreen.graphics.drawImage( lockImage, TileSlider.xPos[ i ] + GameScreen.textFont.getLineWidth( itemIds[ i ] ) +
													   5, TileSlider.yPos[ i ], 0 );
						}
					}
				}
				break;

			case 10:
				//Show left and right Arrow
				GameScreen.graphics.drawRegion( downImage, 0, 0, downImage.getWidth(), downImage.getHeight(),
								 5, 0, ( Game.screenHeight >> 1 ) - 10, 0 );
				GameScreen.graphics.drawRegion( downImage, 0, 0, downImage.getWidth(), downImage.getHeight(),
								 6, Game.screenWidth - 16, ( Game.screenHeight >> 1 ) - 10, 0 );
				GameScreen.headingFont.drawText( 8, 3, 2 );
				GameScreen.graphics.drawImage( Game.specImage, Game.screenWidth >> 4, ( ( Game.screenHeight - Game.borderImage.getHeight() ) -
												 Game.specImage.getHeight() ) - 35, 0 );
				//print values
				GameScreen.textFont.drawText( menuIndex + 69, 30, 30 );
				GameScreen.textFont.drawText( 74, ( Game.screenWidth >> 1 ) - ( Game.screenWidth >> 4 ) - GameScreen.textFont.getLineWidth( 74 ), ( Game.screenHeight >> 1 ) + ( Game.screenHeight >> 2 ) );
				GameScreen.textFont.drawText( menuIndex + 75, ( Game.screenWidth - ( Game.screenWidth >> 1 ) ) + 10, ( Game.screenHeight >> 1 ) + ( Game.screenHeight >> 2 ) );
				GameScreen.textFont.drawText( 75, ( Game.screenWidth >> 1 ) - ( Game.screenWidth >> 4 ) - GameScreen.textFont.getLineWidth( 75 ), ( Game.screenHeight >> 1 ) + ( Game.screenHeight >> 2 ) + 25 );
				GameScreen.textFont.drawText( menuIndex + 79, ( Game.screenWidth - ( Game.screenWidth >> 1 ) ) + 10, ( Game.screenHeight >> 1 ) + ( Game.screenHeight >> 2 ) + 25 );
				GameScreen.textFont.drawText( 86, ( Game.screenWidth >> 1 ) - ( Game.screenWidth >> 4 ) - GameScreen.textFont.getLineWidth( 86 ), ( Game.screenHeight >> 1 ) + ( Game.screenHeight >> 2 ) + 50 );
				GameScreen.textFont.drawText( menuIndex + 86, ( Game.screenWidth - ( Game.screenWidth >> 1 ) ) + 10, ( Game.screenHeight >> 1 ) + ( Game.screenHeight >> 2 ) + 50 );
				//Print Lock if locked
				if( Game.unlockedArea < ( menuIndex - 1 ) && Game.areaProgress[ 2 ] < 5 )
				{
					GameScreen.graphics.drawImage( lockImage, Game.screenWidth >> 1, Game.screenHeight >> 1, 0 );
				}
				break;

			case 11:
				//QUIT
				GameScreen.textFont.drawText( itemIds[ 0 ], TileSlider.xPos[ 0 ], TileSlider.yPos[ 0 ] );
				break;


			case 12:
				//event title
				if( Game.quickRace == true )
				{
					GameScreen.headingFont.drawText( 9 + Game.currentEvent, 3, 2 );
				}
				else
				{
					GameScreen.headingFont.drawText( eventTitle, 3, 2 );
				}
				if( infoPage == 1 )
				{
					allShown = GameScreen.textFont.drawTextPaged( itemIds[ 0 ], Game.screenWidth >> 4, ( Game.screenHeight >> 2 ) -
																10, Game.screenHeight - 60, scrollOffset );
					// The body block height anchors the targets, in rows 17 pixels apart counting
					// up from its bottom: event 1 shows a time and a number per area, event 3
					// three times, and event 5 text 37 and a number below the block.
					int height = GameScreen.textFont.getBlockHeight( itemIds[ 0 ], Game.screenWidth >> 4 );
					//print the event's targets
					if( Game.currentEvent == 1 )
					{
						switch( Game.currentArea )
						{
							case 0:
								GameScreen.textFont.drawTime( 100000, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 34 ) );
								GameScreen.textFont.drawNumber( 200, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 17 ) );
								break;
							case 1:
								GameScreen.textFont.drawTime( 120000, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 34 ) );
								GameScreen.textFont.drawNumber( 250, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 17 ) );
								break;
							case 2:
								GameScreen.textFont.drawTime( 130000, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 34 ) );
								GameScreen.textFont.drawNumber( 300, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 17 ) );
								break;
						}//case
					}
					else if( Game.currentEvent == 3 )
					{
						switch( Game.currentArea )
						{
							case 0:
								GameScreen.textFont.drawTime( 33000, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 51 ) );
								GameScreen.textFont.drawTime( 65000, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 34 ) );
								GameScreen.textFont.drawTime( 38000, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 17 ) );
								break;
							case 1:
								GameScreen.textFont.drawTime( 27000, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 51 ) );
								GameScreen.textFont.drawTime( 41000, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 34 ) );
								GameScreen.textFont.drawTime( 30000, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 17 ) );
								break;
							case 2:
								GameScreen.textFont.drawTime( 59000, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 51 ) );
								GameScreen.textFont.drawTime( 43000, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 34 ) );
								GameScreen.textFont.drawTime( 30000, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 17 ) );
								break;
						}//case
					}
					else if( Game.currentEvent == 5 )
					{
						GameScreen.textFont.drawText( 37, Game.screenWidth >> 2, ( Game.screenHeight >> 2 ) - 10 + ( height + 17 ) );
						switch( Game.currentArea )
						{
							case 0:
								GameScreen.textFont.drawNumber( 30, ( Game.screenWidth >> 1 ) + GameScreen.textFont.getLineWidth( 37 ), ( Game.screenHeight >> 2 ) - 10 + ( height + 17 ) );
								break;
							case 1:
								GameScreen.textFont.drawNumber( 35, ( Game.screenWidth >> 1 ) + GameScreen.textFont.getLineWidth( 37 ), ( Game.screenHeight >> 2 ) - 10 + ( height + 17 ) );
								break;
							case 2:
								GameScreen.textFont.drawNumber( 30, ( Game.screenWidth >> 1 ) + GameScreen.textFont.getLineWidth( 37 ), ( Game.screenHeight >> 2 ) - 10 + ( height + 17 ) );
								break;
						}

					}
					//Show down and up Arrow
					if( scrollOffset != 0 )
					{
						GameScreen.graphics.drawRegion( downImage, 0, 0, downImage.getWidth(), downImage.getHeight(),
										 3, ( Game.screenWidth >> 1 ) - 7, ( Game.screenHeight - downImage.getHeight() ) - 3, 0 );
					}
					if( allShown == false )
					{
						GameScreen.graphics.drawImage( downImage, ( Game.screenWidth >> 1 ) + 5, ( Game.screenHeight - downImage.getHeight() ) - 3, 0 );
					}
				}
				else if( infoPage == 2 )
				{
					GameScreen.textFont.drawTextPaged( 30, Game.screenWidth >> 4, ( Game.screenHeight >> 2 ) - 10,
										Game.screenHeight - 60, scrollOffset
					);
					GameScreen.textFont.drawTextPaged( 51, Game.screenWidth >> 4, ( Game.screenHeight >> 3 ),
										Game.screenHeight - 60, scrollOffset
					);

				}
				//Show right Arrow
				GameScreen.graphics.drawRegion( downImage, 0, 0, downImage.getWidth(), downImage.getHeight(),
								 4, Game.screenWidth - 35, 26, 0 );
				GameScreen.textFont.drawNumber( 2, Game.screenWidth - 60, 25 );
				GameScreen.textFont.drawText( 50, Game.screenWidth - 85, 25 );
				GameScreen.textFont.drawNumber( infoPage, Game.screenWidth - 90, 25 );
				//Show left Arrow
				GameScreen.graphics.drawRegion( downImage, 0, 0, downImage.getWidth(), downImage.getHeight(),
								 5, Game.screenWidth - 135, 26, 0 );
				break;

			case 13:
				//CAREER (after a new start)
				for( int i = 0; i < TileSlider.count; i++ )
				{
					if( selection == i )
					{
						//Paint the menu items selected
						GameScreen.highlightFont.drawText( itemIds[ i ], TileSlider.xPos[ i ], TileSlider.yPos[ i ] );
					}
					else
					{
						GameScreen.textFont.drawText( itemIds[ i ], TileSlider.xPos[ i ], TileSlider.yPos[ i ] );
					}
				}
				break;

			case 14:
				//TRACK INFO
				//pick the track from area and event
				switch( Game.currentArea )
				{
					case 0:
						switch( Game.currentEvent )
						{
							case 0:
								trackId = 1;
								break;
							case 1:
								trackId = 1;
								break;
							case 2:
								trackId = 2;
								break;
							case 3:
								trackId = 2;
								break;
						}
						break;
					case 1:
						switch( Game.currentEvent )
						{
							case 0:
								trackId = 3;
								break;
							case 1:
								trackId = 3;
								break;
							case 2:
								trackId = 4;
								break;
							case 3:
								trackId = 4;
								break;
						}
						break;
					case 2:
						switch( Game.currentEvent )
						{
							case 0:
								trackId = 5;
								break;
							case 1:
								trackId = 5;
								break;
							case 2:
								trackId = 6;
								break;
							case 3:
								trackId = 6;
								break;
						}
						break;
				}
				try
				{
					// The image is loaded only while trackImage is null, so it is kept for as long
					// as this instance holds it.
					if( trackImage == null )
					{
						trackImage = Image.createImage( "/7s_Track" + trackId + ".png" );
					}
				}
				catch( Exception ex )
				{ }

				GameScreen.graphics.drawImage( trackImage, ( Game.screenWidth >> 1 ) - 35, ( Game.screenHeight >> 2 ), 0 );
				for( int i = 0; i < 3; i++ )
				{
					// Three label rows 20 pixels apart; the values are ids 111 + trackId - 1 and
					// 117 + trackId - 1, and the third is 125, 123 or 124 for the track pair.
					GameScreen.textFont.drawText( 108 + i, 35, ( Game.screenHeight >> 1 ) + 25 + ( i * 20 ) );
				}
				GameScreen.textFont.drawText( 111 + ( trackId - 1 ), ( Game.screenWidth >> 1 ) + 20, ( Game.screenHeight >> 1 ) + 25 );
				GameScreen.textFont.drawText( 117 + ( trackId - 1 ), ( Game.screenWidth >> 1 ) + 20, ( Game.screenHeight >> 1 ) + 45 );
				switch( trackId )
				{
					case 1:
					case 2:
						GameScreen.textFont.drawText( 125, ( Game.screenWidth >> 1 ) + 20, ( Game.screenHeight >> 1 ) + 65 );
						break;
					case 3:
					case 4:
						GameScreen.textFont.drawText( 123, ( Game.screenWidth >> 1 ) + 20, ( Game.screenHeight >> 1 ) + 65 );
						break;
					case 5:
					case 6:
						GameScreen.textFont.drawText( 124, ( Game.screenWidth >> 1 ) + 20, ( Game.screenHeight >> 1 ) + 65 );
						break;
				}
				break;
		}
		//Show tyres
		if( TileSlider.count != 0 && nextState == -1 && TileSlider.animating == false )
		{
			GameScreen.graphics.drawRegion( tyreImage, 0, 0, 16, 16, tyreTransform, 20, TileSlider.yPos[ selection ], 0 );
		}
		// Help and about hide the right softkey; every state except the main menu shows the back
		// image in place of the left softkey.
		if( state != 5 && state != 6 )
		{
			GameScreen.graphics.drawImage( Game.softkeyRight, ( Game.screenWidth - ( Game.softkeyRight.getWidth() + 2 ) ), ( Game.screenHeight - ( Game.softkeyRight.getHeight() + 4 ) ), 0 );
		}
		if( state != 0 )
		{
			//Show the pressable button to go back to 1st menu
			GameScreen.graphics.drawImage( backImage, 2, ( Game.screenHeight - ( backImage.getHeight() + 4 ) ), 0 );
		}
		else
		{
			GameScreen.graphics.drawImage( Game.softkeyLeft, 2, ( Game.screenHeight - ( Game.softkeyLeft.getHeight() + 4 ) ), 0 );
		}
		// The frame rate inherited from GameScreen is drawn at the right edge, 75 pixels above the
		// bottom.
		GameScreen.textFont.drawNumber( framesPerSecond, Game.screenWidth - 1, Game.screenHeight - 75 );
	}


	/**
	 * Allocates the 9-slot slider arrays and itemIds, presets count and nextState from the static
	 * state so the first update loads that screen, then loads images, the garage and the bikes.
	 * bikeImages is allocated anew on each start but filled only when bikeGroups is null.
	 */
	public final void onStart()
	{
		GameScreen.camera.setPerspective( 60, 1, 1000 );
		TileSlider.xPos = new int[ 9 ];
		TileSlider.yPos = new int[ 9 ];
		TileSlider.targetX = new int[ 9 ];
		TileSlider.speeds = new int[ 9 ];
		itemIds = new int[ 9 ];
		if( state == 0 )
		{
			TileSlider.count = 6;
			nextState = 0;
		}
		else if( state == 9 )
		{
			TileSlider.count = 7;
			nextState = 9;
		}
		else
		{
			TileSlider.count = 3;
			nextState = 8;
		}
		blinkTimer = 0;
		selection = 0;
		TileSlider.animating = false;
		bikeImages = new Image[ 8 ];
		transform = new Transform();
		infoPage = 1;
		//Load images and objects
		try
		{
			backImage = Image.createImage( "/7s_back.png" );
			downImage = Image.createImage( "/7s_down.png" );
			lockImage = Image.createImage( "/7s_lock.png" );
			tyreImage = Image.createImage( "/7s_Tyre.png" );
			worldMapImage = Image.createImage( "/7s_worldMap.png" );
			worldMapStripImage = Image.createImage( "/7s_worldMapStrip.png" );
			garage = new Effect(
					Loader.loadNode( "/7s_Garrage.m3g" )
			);
			if( bikeGroups == null )
			{
				// onExit nulls bikeGroups, so the four bike models and their eight images are
				// loaded again on each start.
				bikeGroups = new Group[ 4 ];
				bikeGroups[ 0 ] = (Group)( Loader.loadNode( "/bike1.m3g" ) );
				bikeGroups[ 1 ] = (Group)( Loader.loadNode( "/bike2.m3g" ) );
				bikeGroups[ 2 ] = (Group)( Loader.loadNode( "/bike3.m3g" ) );
				bikeGroups[ 3 ] = (Group)( Loader.loadNode( "/bike4.m3g" ) );
				//for texture
				bikeImages[ 0 ] = Image.createImage( "/bike1.png" );
				bikeImages[ 1 ] = Image.createImage( "/bike2.png" );
				bikeImages[ 2 ] = Image.createImage( "/bike3.png" );
				bikeImages[ 3 ] = Image.createImage( "/bike4.png" );
				//for rider
				bikeImages[ 4 ] = Image.createImage( "/rider/1.png" );
				bikeImages[ 5 ] = Image.createImage( "/rider/2.png" );
				bikeImages[ 6 ] = Image.createImage( "/rider/3.png" );
				bikeImages[ 7 ] = Image.createImage( "/rider/4.png" );
				// Bike i takes texture image i, gets a rider node added, and child 3 takes rider
				// image i + 4.
				for( int i = 0; i < bikeGroups.length; i++ )
				{
					Loader.setTexture( bikeGroups[ i ], bikeImages[ i ], 1 );
					bikeGroups[ i ].addChild( Loader.loadNode( "/7s_rider.m3g" ) );
					Loader.setTexture( bikeGroups[ i ].getChild( 3 ), bikeImages[ i + 4 ], 2 );
				}
			}
			trackId = 0;
			//set transform and move garage accordingly
			transform.postTranslate( 0, -10, -20 );
			garage.setPosition( 0, -12, -20 );
			garage.setScale( 8, 5, 8 );
			// The garage node becomes the active world for Loader.
			Loader.setActiveWorld( garage.node );

			GameScreen.camera.lookAt( GameScreen.camera.matrix[ 3 ],
					GameScreen.camera.matrix[ 7 ],
					GameScreen.camera.matrix[ 11 ],
					0, -5, -20, 0, 1, 0 );

			// 50 × 50 gives 2500 pixels, each 0x88FF0000: red with alpha 0x88, a little over half
			// opaque.
			bufferWidth = 50;
			bufferHeight = 50;
			bufferPixels = new int[ bufferWidth * bufferHeight ];
			for( int i = 0; i < ( bufferPixels.length ); i++ )
			{
				bufferPixels[ i ] = 0x88FF0000;
			}

			Image.createRGBImage( bufferPixels, bufferWidth, bufferHeight, true );

		}
		catch( Exception ex )
		{
			// A failure anywhere in the loading block skips the loads after it; the method still
			// goes on to start audio.
			System.out.println( "menu initObj:" + ex );
			ex.printStackTrace();
		}
		// The menu audio resumes only if sound is enabled.
		if( SoundSettings.soundOn == true )
		{
			Game.audio.start();
		}
	}


	/**
	 * Clears the references to images, models, the transform and itemIds, and the background
	 * image, then asks for garbage collection; trackImage and bufferPixels are kept.
	 */
	public final void onExit()
	{
		bikeImages = null;
		tyreImage = null;
		downImage = null;
		backImage = null;
		GameScreen.background.setImage( null );
		transform = null;
		garage = null;
		itemIds = null;
		worldMapImage = null;
		worldMapStripImage = null;
		lockImage = null;
		bikeGroups = null;
		System.gc();
	}
}
