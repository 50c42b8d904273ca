import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

public final class GarageScreen extends Screen
{

	public static int state = 0;
	private int selection = 0;
	private int[] itemIds;
	private int nextState = 0;
	private boolean scrolling;
	private int scrollOffset = 0;
	private Image downImage = null;
	private Image tyreImage = null;
	private Image backImage = null;
	private Image worldMapImage = null;
	private Image worldMapStripImage = null;
	private Image lockImage = null;
	private int selectedPart;
	private Image[] bikeImages = null;
	private Transform transform = null;
	private Model garage = null;
	private int menuIndex = 1;
	private Group[] bikeGroups;
	private Image trackImage = null;
	private int trackId;
	private int subMenu = 1;
	private int savedSelection = 0;
	private int tyreOffset = 0;
	private int frameTimer;
	private int blinkTimer = 0;
	private int bufferWidth = 50;
	private int bufferHeight = 50;
	private int[] bufferPixels = null;


	public GarageScreen()
	{
		Game.sound.reset();
		Game.sound.load( 1 );
		Screen.camera.setPerspective( 90, 1, 1000 );
	}


	public final void update()
	{
		if( Menu.itemCount != 0 )
		{
			frameTimer += Screen.deltaTime;
		}
		else
		{
			frameTimer = 0;
			tyreOffset = 0;
		}
		if( Menu.transitioning == true )
		{
			Menu.updateTransition();
		}
		else if( nextState != -1 )
		{
			//load next state
			switch( nextState )
			{
				case 0:
					//MAIN-MENU
					for( int i = 0; i < 6; i++ )
					{
						itemIds[ i ] = i;
					}
					Menu.itemCount = 6;
					Menu.startTransition( -1 );
					break;
				case 1:
					//BIKE-SPEC
					Menu.itemCount = 0;
					break;
				case 2:
					//RETAILER
					for( int i = 0; i < 2; i++ )
					{
						itemIds[ i ] = i + 19;
					}
					Menu.itemCount = 2;
					Menu.startTransition( -1 );
					break;
				case 3:
					if( Game.gameInProgress == false )
					{
						for( int i = 0; i < 2; i++ )
						{
							itemIds[ i ] = i + 19;
						}
						Menu.itemCount = 2;
						Menu.startTransition( -1 );
						break;
					}
				case 14:
					//GRIDTRACK
					Menu.itemCount = 0;
					break;
				case 4:
					//Settings
					itemIds[ 2 ] = 8;
					if( Settings.soundEnabled == true )
					{
						itemIds[ 0 ] = 6;
					}
					else
					{
						itemIds[ 0 ] = 9;
					}
					if( Game.musicEnabled == true )
					{
						itemIds[ 1 ] = 7;
					}
					else
					{
						itemIds[ 1 ] = 10;
					}
					Menu.itemCount = 3;
					Menu.startTransition( -1 );
					break;
				case 5:
					//HELP
					Menu.itemCount = 0;
					break;
				case 6:
					//EXIT
					Menu.itemCount = 0;
					break;
				case 7:
					//LANG
					for( int i = 0; i < 5; i++ )
					{
						itemIds[ i ] = i + 11;
					}
					Menu.itemCount = 5;
					Menu.startTransition( -1 );
					break;
				case 8:
					//GRAND PRIXS
					for( int i = 0; i < 3; i++ )
					{
						itemIds[ i ] = i + 21;
					}
					Menu.itemCount = 3;
					Menu.startTransition( -1 );
					break;
				case 9:
					//Manufacturers
					for( int i = 0; i < 6; i++ )
					{
						itemIds[ i ] = i + 24;
					}
					Menu.itemCount = 6;
					Menu.startTransition( -1 );
					break;
				case 10:
					Menu.itemCount = 0;
					break;
				case 11:
					itemIds[ 0 ] = 38;
					Menu.itemCount = 1;
					Menu.startTransition( -1 );
					break;
				case 12:
					//PartSelected
					Menu.itemCount = 0;
					itemIds[ 0 ] = 31 + Game.partIndex;
					break;
				case 13:
					//GRAND PRIXS(not first)
					for( int i = 0; i < 2; i++ )
					{
						itemIds[ i ] = i + 19;
					}
					Menu.itemCount = 2;
					Menu.startTransition( -1 );
					break;
				default:
					break;
			}
			//initial selection for the new state
			if( nextState == 9 )
			{
				//Manf
				if( Game.manufacturerProgress[ Game.grandPrixIndex ] == 6 )
				{
					selection = Game.manufacturerProgress[ Game.grandPrixIndex ] - 1;
				}
				else
				{
					selection = Game.manufacturerProgress[ Game.grandPrixIndex ];
				}
			}
			else if( nextState == 8 )
			{
				//GP
				selection = Game.unlockedGrandPrix;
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

			state = nextState;
			nextState = -1;
			scrollOffset = 0;
		}
		else
		{
			//key bits: 1 up, 2 down, 4 left, 8 right, 0x10 and 0x40 select, 0x20 back
			switch( state )
			{
				case 0: //MAIN MENU
					if( ( Input.keys & 1 ) != 0 )
					{
						selection--;
						if( Game.gameInProgress == false && selection == 1 )
						{
							selection = 0;
						}
						if( selection < 0 )
						{
							selection = Menu.itemCount - 1;
						}
					}
					else if( ( Input.keys & 2 ) != 0 )
					{
						selection++;
						if( Game.gameInProgress == false && selection == 1 )
						{
							selection = 2;
						}
						if( selection >= Menu.itemCount )
						{
							selection = 0;
						}
					}
					if( ( ( Input.keys & 0x10 ) != 0 ) || ( Input.keys & 0x40 ) != 0 )
					{
						savedSelection = selection;
						nextState = selection + 1;
						Menu.startTransition( 1 );
					}
					else if( ( Input.keys & 0x20 ) != 0 )
					{
						nextState = 11;
						Menu.startTransition( 1 );
					}
					break;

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
						Game.fromBikeSpec = true;
						Game.bikeIndex = menuIndex;
						switch( menuIndex )
						{
							case 1:
								Game.grandPrixIndex = 2;
								Game.bikeClass = 5;
								Game.partIndex = 0;
								break;
							case 2:
								Game.grandPrixIndex = 1;
								Game.bikeClass = 3;
								Game.partIndex = 1;
								break;
							case 3:
								Game.grandPrixIndex = 0;
								Game.bikeClass = 2;
								Game.partIndex = 2;
								break;
							case 4:
								Game.grandPrixIndex = 2;
								Game.bikeClass = 6;
								Game.partIndex = 3;
								break;
							default:
								break;
						}
						subMenu = 1;
						nextState = 12;
					}
					else if( ( Input.keys & 0x20 ) != 0 )
					{
						menuIndex = 1;
						nextState = 0;
					}
					break;

				case 2: //RETAILER
					if( ( Input.keys & 1 ) != 0 )
					{
						selection--;
						if( selection < 0 )
						{
							selection = Menu.itemCount - 1;
						}
					}
					else if( ( Input.keys & 2 ) != 0 )
					{
						selection++;
						if( selection >= Menu.itemCount )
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
						Menu.startTransition( 1 );
					}
					else if( ( Input.keys & 0x20 ) != 0 )
					{
						nextState = 0;
						Menu.startTransition( 1 );
					}
					break;

				case 3:
					if( Game.gameInProgress == true )
					{
						if( ( ( Input.keys & 0x10 ) != 0 ) || ( Input.keys & 0x40 ) != 0 )
						{
							nextState = 13;
							//reset progress
							Game.gameInProgress = false;
							Game.unlockedGrandPrix = 0;
							for( int i = 0; i < Game.manufacturerProgress.length; i++ )
							{
								Game.manufacturerProgress[ i ] = 0;
							}
							Game.allUnlocked = false;
							for( int i = 0; i < Profile.awards.length; i++ )
							{
								Profile.awards[ i ] = 0;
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
						nextState = 13;
					}
					break;

				case 4: //SETTINGS
					if( ( Input.keys & 1 ) != 0 )
					{
						selection--;
						if( selection < 0 )
						{
							selection = Menu.itemCount - 1;
						}
					}
					else if( ( Input.keys & 2 ) != 0 )
					{
						selection++;
						if( selection >= Menu.itemCount )
						{
							selection = 0;
						}
					}
					if( ( ( Input.keys & 0x10 ) != 0 ) || ( Input.keys & 0x40 ) != 0 )
					{
						if( selection == 0 )
						{
							Settings.soundEnabled = !Settings.soundEnabled;
							if( Settings.soundEnabled == true )
							{
								itemIds[ 0 ] = 6;
								Game.sound.play();
							}
							else
							{
								itemIds[ 0 ] = 9;
								Game.sound.stop();
							}
						}
						else if( selection == 1 )
						{
							Game.musicEnabled = !Game.musicEnabled;
							if( Game.musicEnabled == true )
							{
								itemIds[ 1 ] = 7;
								MainMIDlet.startMusic();
							}
							else
							{
								itemIds[ 1 ] = 10;
							}
						}
						else
						{
							nextState = 7;
							Menu.startTransition( 1 );
						}

					}
					else if( ( Input.keys & 0x20 ) != 0 )
					{
						nextState = 0;
						Menu.startTransition( 1 );
					}
					break;

				case 5: //HELP
					if( ( Input.keys & 1 ) != 0 )
					{
						if( scrolling == true )
						{
							if( scrollOffset > 0 )
							{
								scrolling = false;
							}
						}
						if( scrolling == false )
						{
							if( scrollOffset > 0 )
							{
								scrollOffset--;
							}
						}
					}
					else if( ( Input.keys & 2 ) != 0 )
					{
						if( scrolling == false )
						{
							scrollOffset++;
						}
					}
					else if( ( Input.keys & 0x20 ) != 0 )
					{
						nextState = 0;
					}
					break;

				case 6: //EXIT
					if( ( Input.keys & 1 ) != 0 )
					{
						if( scrolling == true )
						{
							if( scrollOffset > 0 )
							{
								scrolling = false;
							}
						}
						if( scrolling == false )
						{
							if( scrollOffset > 0 )
							{
								scrollOffset--;
							}
						}
					}
					else if( ( Input.keys & 2 ) != 0 )
					{
						if( scrolling == false )
						{
							scrollOffset++;
						}
					}
					if( ( Input.keys & 0x20 ) != 0 )
					{
						nextState = 0;
					}
					break;

				case 7: //LANGUAGE
					if( ( Input.keys & 1 ) != 0 )
					{
						selection--;
						if( selection < 0 )
						{
							selection = Menu.itemCount - 1;
						}
					}
					else if( ( Input.keys & 2 ) != 0 )
					{
						selection++;
						if( selection >= Menu.itemCount )
						{
							selection = 0;
						}
					}
					if( ( ( Input.keys & 0x10 ) != 0 ) || ( Input.keys & 0x40 ) != 0 )
					{
						//switch language of all text sets
						Profile.language = selection + 1;
						Screen.font.setLanguage( selection );
						Screen.smallFont.setLanguage( selection );
						Screen.titleFont.setLanguage( selection );
						nextState = 4;
						Menu.startTransition( 1 );
						break;
					}
					else if( ( Input.keys & 0x20 ) != 0 )
					{
						nextState = 4;
						Menu.startTransition( 1 );
					}
					break;

				case 8: //GRAND-PRIX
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
						if( selection >= Menu.itemCount )
						{
							selection = 0;
						}
					}
					if( ( ( Input.keys & 0x10 ) != 0 ) || ( Input.keys & 0x40 ) != 0 )
					{
						Game.fromBikeSpec = false;
						Game.grandPrixIndex = selection;
						if( selection <= Game.unlockedGrandPrix )
						{
							nextState = 9;
							Menu.startTransition( 1 );
						}
						break;
					}
					else if( ( Input.keys & 0x20 ) != 0 )
					{
						nextState = 13;
						Menu.startTransition( 1 );
					}
					break;

				case 9: //MANUFACTURER LIST
					for( int i = 0; i < 6; i++ )
					{
						if( selection == i )
						{
							selectedPart = 9 + i;
						}
					}
					if( ( Input.keys & 1 ) != 0 )
					{
						selection--;
						if( selection < 0 )
						{
							if( Game.manufacturerProgress[ Game.grandPrixIndex ] <= Menu.itemCount - 1 )
							{
								selection = Game.manufacturerProgress[ Game.grandPrixIndex ];
							}
							else
							{
								selection = Menu.itemCount - 1;
							}
						}
					}
					else if( ( Input.keys & 2 ) != 0 )
					{
						if( selection < Menu.itemCount - 1 && selection < Game.manufacturerProgress[ Game.grandPrixIndex ] )
						{
							selection++;
						}
						else
						{
							selection = 0;
						}
					}
					if( ( ( Input.keys & 0x10 ) != 0 ) || ( Input.keys & 0x40 ) != 0 )
					{
						subMenu = 1;
						nextState = 12;
						Game.partIndex = selection;
						Menu.startTransition( 1 );
					}
					else if( ( Input.keys & 0x20 ) != 0 )
					{
						nextState = 8;
						Menu.startTransition( 1 );
					}
					break;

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
						if( Game.unlockedGrandPrix < ( menuIndex - 1 ) && Game.allUnlocked == false )
						{
							//locked entries cannot be selected
							break;
						}
						Game.bikeIndex = menuIndex;
						Menu.itemCount = 2;
						nextState = 13;
						Menu.startTransition( 1 );
						break;
					}
					else if( ( Input.keys & 0x20 ) != 0 )
					{
						nextState = 13;
						Menu.itemCount = 2;
						Menu.startTransition( 1 );
					}
					break;

				case 11: //PRICE LIST
					if( ( ( Input.keys & 0x10 ) != 0 ) || ( Input.keys & 0x40 ) != 0 )
					{
						Input.owner.performAction();
					}
					else if( ( Input.keys & 0x20 ) != 0 )
					{
						nextState = 0;
						Menu.startTransition( 1 );
					}
					break;

				case 12: //PART SELECTED
					if( ( Input.keys & 1 ) != 0 )
					{
						if( subMenu == 1 )
						{
							if( scrolling == true )
							{
								if( scrollOffset > 0 )
								{
									scrolling = false;
								}
							}
							if( scrolling == false )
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
						if( subMenu == 1 )
						{
							if( scrolling == false )
							{
								scrollOffset++;
							}
						}
					}
					if( ( Input.keys & 4 ) != 0 )
					{
						subMenu--;
						if( subMenu < 1 )
						{
							subMenu = 2;
						}
						scrolling = false;
						scrollOffset = 0;
					}
					else if( ( Input.keys & 8 ) != 0 )
					{
						subMenu++;
						if( subMenu > 2 )
						{
							subMenu = 1;
						}
						scrolling = false;
						scrollOffset = 0;
					}
					if( ( ( Input.keys & 0x10 ) != 0 ) || ( Input.keys & 0x40 ) != 0 )
					{
						Game.stateManager.setState( 2 + Game.partIndex );
						break;
					}
					else if( ( Input.keys & 0x20 ) != 0 )
					{
						if( Game.fromBikeSpec == true )
						{
							nextState = 1;
							break;
						}
						nextState = 9;
						break;
					}
					break;

				case 13: //GRAND PRIXS(not first)
					if( ( Input.keys & 1 ) != 0 )
					{
						selection--;
						if( selection < 0 )
						{
							selection = Menu.itemCount - 1;
						}
					}
					else if( ( Input.keys & 2 ) != 0 )
					{
						selection++;
						if( selection >= Menu.itemCount )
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
						Menu.startTransition( 1 );
					}
					else if( ( Input.keys & 0x20 ) != 0 )
					{
						nextState = 0;
						Menu.startTransition( 1 );
					}
					break;

				case 14: //GRID_TRACKS
					if( ( ( Input.keys & 0x10 ) != 0 ) || ( Input.keys & 0x40 ) != 0 )
					{
						Game.stateManager.setState( 2 + Game.partIndex );
					}
					else if( ( Input.keys & 0x20 ) != 0 )
					{
						itemIds[ 0 ] = 31 + Game.partIndex;
						nextState = 12;
					}
					break;
			}
		}
	}


	public final void render3D()
	{
		//3D stuff
		Screen.graphics3D.bindTarget( Screen.graphics );
		//clear both color and depth buffers of the bound render target
		Screen.graphics3D.clear( Screen.background );

		//render the scene
		if( state == 1 || state == 10 )
		{
			garage.update();

			Screen.camera.setPosition( 0, -5, -20 );
			//point the camera at the bike
			Screen.camera.lookAt( Screen.camera.getTransformElement( 3 ), Screen.camera.getTransformElement( 7 ), Screen.camera.getTransformElement( 11 ),
					0, -5, -20, 0, 1, 0 );
			//animate at time zero to restore original pose
			( (Object3D)bikeGroups[ menuIndex - 1 ] ).animate( 0 );
			//render the bike with the transform prepared in init
			Screen.graphics3D.render( bikeGroups[ menuIndex - 1 ], transform );
		}
		//release the render target & flush the rendered effects
		Screen.graphics3D.releaseTarget();
	}


	public final void paint()
	{
		//background
		if( state != 1 && state != 8 && state != 10 )
		{
			Screen.graphics.setColor( 0x082125 );
			Screen.graphics.fillRect( 0, 0, Game.screenWidth, Game.screenHeight );
			Screen.graphics.drawImage( Game.logoImage, ( Game.screenWidth >> 1 ) -
								 ( Game.logoImage.getWidth() >> 1 ),
							( Game.screenHeight >> 1 ) -
							( Game.logoImage.getHeight() >> 1 ), 0 );

		}
		//Paint moving tyres
		//Go at tyreOffset corresponding to time between 2 ticks
		if( ( frameTimer / 100 ) == 0 )
		{
			tyreOffset = 0;
		}
		else if( ( frameTimer / 100 ) == 1 )
		{
			tyreOffset = 5;
		}
		else if( ( frameTimer / 100 ) == 2 )
		{
			tyreOffset = 3;
		}
		else if( ( frameTimer / 100 ) >= 3 )
		{
			tyreOffset = 6;
			frameTimer = 0;
		}
		for( int i = 0; i < ( Game.screenWidth / Game.borderTileImage.getWidth() ); i++ )
		{
			Screen.graphics.drawImage( Game.borderTileImage, i * 3, Game.screenHeight - Game.borderTileImage.getHeight(), 0 );
		}

		//Paint all its elements
		switch( state )
		{
			case 0:
				//MAIN MENU
				if( Game.gameInProgress == false )
				{
					Screen.graphics.drawImage( lockImage, Menu.itemX[ 1 ] + Screen.font.getTextWidth( itemIds[ 1 ] ) +
											   5, Menu.itemY[ 1 ] + 3, 0 );
				}
				for( int i = 0; i < Menu.itemCount; i++ )
				{
					if( selection == i )
					{
						//Paint the menu items selected
						Screen.highlightFont.drawText( itemIds[ i ], Menu.itemX[ i ], Menu.itemY[ i ] );
					}
					else
					{
						Screen.font.drawText( itemIds[ i ], Menu.itemX[ i ], Menu.itemY[ i ] );
					}
				}
				break;
			case 1:
				//BIKE SPEC
				Screen.titleFont.drawTitle( 8, 3, 2 );
				Screen.graphics.drawImage( Game.specImage, Game.screenWidth >> 4, ( ( Game.screenHeight - Game.borderTileImage.getHeight() ) -
												 Game.specImage.getHeight() ) - 35, 0 );
				//Show left and right Arrow
				Screen.graphics.drawRegion( downImage, 0, 0, downImage.getWidth(), downImage.getHeight(),
								 5, 0, ( Game.screenHeight >> 1 ) - 10, 0 );
				Screen.graphics.drawRegion( downImage, 0, 0, downImage.getWidth(), downImage.getHeight(),
								 6, Game.screenWidth - 16, ( Game.screenHeight >> 1 ) - 10, 0 );
				//print values
				Screen.font.drawText( menuIndex + 69, 30, 30 ); //Bike title according to bike

				Screen.font.drawText( 74, ( Game.screenWidth >> 1 ) - ( Game.screenWidth >> 4 ) - Screen.font.getTextWidth( 74 ), ( Game.screenHeight >> 1 ) + ( Game.screenHeight >> 2 ) );
				Screen.font.drawText( menuIndex + 75, ( Game.screenWidth >> 1 ) + 10, ( Game.screenHeight >> 1 ) + ( Game.screenHeight >> 2 ) );
				Screen.font.drawText( 75, ( Game.screenWidth >> 1 ) - ( Game.screenWidth >> 4 ) - Screen.font.getTextWidth( 75 ), ( Game.screenHeight >> 1 ) + ( Game.screenHeight >> 2 ) + 25 );
				Screen.font.drawText( menuIndex + 79, ( Game.screenWidth >> 1 ) + 10, ( Game.screenHeight >> 1 ) + ( Game.screenHeight >> 2 ) + 25 );
				Screen.font.drawText( 86, ( Game.screenWidth >> 1 ) - ( Game.screenWidth >> 4 ) - Screen.font.getTextWidth( 86 ), ( Game.screenHeight >> 1 ) + ( Game.screenHeight >> 2 ) + 50 );
				Screen.font.drawText( menuIndex + 86, ( Game.screenWidth >> 1 ) + 10, ( Game.screenHeight >> 1 ) + ( Game.screenHeight >> 2 ) + 50 );

				break;

			case 2:
				//RETAILER
				for( int i = 0; i < Menu.itemCount; i++ )
				{
					if( selection == i )
					{
						//Paint the menu items selected
						Screen.highlightFont.drawText( itemIds[ i ], Menu.itemX[ i ], Menu.itemY[ i ] );
					}
					else
					{
						Screen.font.drawText( itemIds[ i ], Menu.itemX[ i ], Menu.itemY[ i ] );
					}
				}
				break;
			case 3:
				if( Game.gameInProgress == true )
				{
					int height = Screen.font.getTextHeight( 85, Game.screenWidth >> 4 );

					Screen.font.drawWrappedText( 85, Game.screenWidth >> 4, ( Game.screenHeight >> 1 ) - height +
										  17, Game.screenWidth >> 4 );
				}
				else
				{
					state = 13;
				}
				break;
			case 4:
				//SETTINGS
				Screen.titleFont.drawTitle( 0, 3, 2 );
				for( int i = 0; i < Menu.itemCount; i++ )
				{
					if( selection == i )
					{
						Screen.highlightFont.drawText( itemIds[ i ], Menu.itemX[ i ], Menu.itemY[ i ] );
					}
					else
					{
						Screen.font.drawText( itemIds[ i ], Menu.itemX[ i ], Menu.itemY[ i ] );
					}
				}
				break;

			case 5:
				//HELP
				Screen.titleFont.drawTitle( 1, 3, 2 );
				scrolling = Screen.font.drawScrollingText( 18, Game.screenWidth >> 4, ( Game.screenHeight >> 3 ) + 20,
									Game.screenHeight - ( Game.screenHeight >> 3 ) - 20, scrollOffset );
				//print text starting from scrollOffset
				if( scrollOffset != 0 )
				{
					Screen.graphics.drawRegion( downImage, 0, 0, downImage.getWidth(), downImage.getHeight(),
									 3, ( Game.screenWidth >> 1 ) - 7, ( Game.screenHeight - downImage.getHeight() ) - 3, 0 );
				}
				if( scrolling == false )
				{
					Screen.graphics.drawImage( downImage, ( Game.screenWidth >> 1 ) + 5, ( Game.screenHeight - downImage.getHeight() ) - 3, 0 );
				}
				break;

			case 6:
			{
				//EXIT
				Screen.titleFont.drawTitle( 2, 3, 2 );
				int height;
				if( ( height = Screen.font.getTextHeight( 17, Game.screenWidth >> 2 ) )
					<
					( Game.screenHeight >> 1 )
					)
				{
					Screen.font.drawTextBox( 17, Game.screenWidth >> 2, ( Game.screenHeight >> 1 ) - ( height >> 1 ),
							Game.screenHeight, 0, Game.screenWidth >> 2 );
				}
				else
				{
					scrolling = Screen.font.drawScrollingText( 17, Game.screenWidth >> 4, ( Game.screenHeight >> 3 ) +
													  20, Game.screenHeight - ( Game.screenHeight >> 3 ) - 20, scrollOffset );
					if( scrollOffset != 0 )
					{
						Screen.graphics.drawRegion( downImage, 0, 0, downImage.getWidth(), downImage.getHeight(),
										 3, ( Game.screenWidth >> 1 ) - ( downImage.getWidth() >> 1 ), ( Game.screenHeight - ( 6 * ( downImage.getHeight() ) ) ), 0 );
					}
					if( scrolling == false )
					{
						Screen.graphics.drawImage( downImage, ( Game.screenWidth >> 1 ) - ( downImage.getWidth() >> 1 ),
										( Game.screenHeight - downImage.getHeight() ) - 5, 0 );
					}
				}
				break;
			}

			case 7:
				//LANG
				Screen.titleFont.drawTitle( 3, 3, 2 );
				for( int i = 0; i < Menu.itemCount; i++ )
				{
					if( selection == i )
					{
						Screen.highlightFont.drawText( itemIds[ i ], Menu.itemX[ i ], Menu.itemY[ i ] );
					}
					else
					{
						Screen.font.drawText( itemIds[ i ], Menu.itemX[ i ], Menu.itemY[ i ] );
					}
				}
				break;


			case 8:
				//GRAND PRIXS
				//Tile the background from top
				for( int i = 0; i < ( Game.screenWidth / Game.borderTileImage.getWidth() );
					 i++ )
				{
					Screen.graphics.drawImage( Game.borderTileImage, i * 3, 0, 0 );
				}
				//Set the image for the map
				Screen.graphics.drawImage( worldMapImage, 0, 21, 0 );
				//Set the image for the map's sea strip
				for( int i = 0; i < 14; i++ )
				{
					Screen.graphics.drawImage( worldMapStripImage, 0, 201 + ( i * 7 ), 0 );
				}
				Screen.titleFont.drawTitle( 7, 3, 2 );
				//Now the 3 GP's
				Screen.graphics.setColor( 0xF000FF );
				Screen.graphics.fillArc( 110, 78, 8, 8, 0, 360 );
				Screen.graphics.fillArc( 198, 128, 8, 8, 0, 360 );
				Screen.graphics.fillArc( 50, 68, 8, 8, 0, 360 );

				//paint items
				for( int i = 0; i < Menu.itemCount; i++ )
				{

					if( selection == i && i <= Game.unlockedGrandPrix )
					{
						//Paint the menu items selected
						Screen.highlightFont.drawText( itemIds[ i ], Menu.itemX[ i ], Menu.itemY[ i ] );
						blinkTimer += Screen.deltaTime;
						Screen.graphics.setColor( 255 );
						switch( selection )
						{
							case 0:
								//blink arc
								if( blinkTimer <= 200 )
								{
									Screen.graphics.drawArc( 108, 76, 12, 12, 0, 360 );
								}
								else
								{
									Screen.graphics.drawArc( 104, 72, 20, 20, 0, 360 );
								}
								if( blinkTimer > 400 )
								{
									blinkTimer = 0;
								}
								//draw icon
								if( nextState == -1 && Menu.transitioning == false )
								{
									if( Profile.awards[ 19 ] > 0 )
									{
										Screen.smallFont.drawNumber( Profile.awards[ 19 ], Game.screenWidth - 20, Menu.itemY[ i ] );
									}
								}
								break;
							case 1:
								//blink arc
								if( blinkTimer <= 200 )
								{
									Screen.graphics.drawArc( 196, 126, 12, 12, 0, 360 );
								}
								else
								{
									Screen.graphics.drawArc( 192, 122, 20, 20, 0, 360 );
								}
								if( blinkTimer > 400 )
								{
									blinkTimer = 0;
								}
								if( nextState == -1 && Menu.transitioning == false )
								{
									if( Profile.awards[ 20 ] > 0 )
									{
										Screen.smallFont.drawNumber( Profile.awards[ 20 ], Game.screenWidth - 20, Menu.itemY[ i ] );
									}
								}
								break;
							case 2:
								//blink arc
								if( blinkTimer <= 200 )
								{
									Screen.graphics.drawArc( 48, 66, 12, 12, 0, 360 );
								}
								else
								{
									Screen.graphics.drawArc( 44, 62, 20, 20, 0, 360 );
								}
								if( blinkTimer > 400 )
								{
									blinkTimer = 0;
								}
								if( nextState == -1 && Menu.transitioning == false )
								{
									if( Profile.awards[ 21 ] > 0 )
									{
										Screen.smallFont.drawNumber( Profile.awards[ 21 ], Game.screenWidth - 20, Menu.itemY[ i ] );
									}
								}
								break;
						}//switch
					}
					else
					{
						//Paint the menu items non-selected
						Screen.font.drawText( itemIds[ i ], Menu.itemX[ i ], Menu.itemY[ i ] );
						if( selection > Game.unlockedGrandPrix )
						{
							int panelX = ( ( Game.screenWidth ) - 20 );
							//Paint the translucent panel
							Screen.graphics.setColor( 0xF9F100 );
							Screen.graphics.drawRGB( bufferPixels, 0, 5, 10, 100, panelX, 50, true );
							Screen.graphics.drawRoundRect( 10, 100, panelX, 50, 10, 10 );
							if( selection == 1 )
							{
								if( Screen.font.getTextWidth( 126 ) > ( Game.screenWidth - 30 ) )
								{
									Screen.font.drawWrappedText( 126, ( Game.screenWidth >> 3 ) +
												 ( Game.screenWidth >> 5 ), ( Game.screenHeight >> 1 ) - ( Game.screenHeight >> 3 )
															   - 10, ( Game.screenWidth >> 1 ) - 10
									);
								}
								else
								{
									Screen.font.drawText( 126, ( Game.screenWidth >> 1 ) - ( Screen.font.getTextWidth( 126 ) >> 1 ), 120 );
								}
							}
							else if( selection == 2 )
							{
								if( Screen.font.getTextWidth( 127 ) > ( Game.screenWidth - 30 ) )
								{
									Screen.font.drawWrappedText( 127, ( Game.screenWidth >> 3 ) +
												 ( Game.screenWidth >> 5 ), ( Game.screenHeight >> 1 ) - ( Game.screenHeight >> 3 )
															   - 10, ( Game.screenWidth >> 1 ) - 10
									);
								}
								else
								{
									Screen.font.drawText( 127, ( Game.screenWidth >> 1 ) - ( Screen.font.getTextWidth( 127 ) >> 1 ), 120 );
								}
							}

						}
					}
					//Paint the lock if location not available
					if( i > Game.unlockedGrandPrix )
					{
						Screen.graphics.drawImage( lockImage, Menu.itemX[ i ] + Screen.font.getTextWidth( itemIds[ i ] ) + 5, Menu.itemY[ i ], 0 );
					}
				}
				//Icon
				if( Game.unlockedGrandPrix >= 1 )
				{
					if( nextState == -1 && Menu.transitioning == false )
					{
						Screen.smallFont.drawNumber( Profile.awards[ 19 ], Game.screenWidth - 20, ( ( Game.screenHeight - 50 ) - ( Menu.itemCount * 40 ) ) );
					}
				}
				if( Game.unlockedGrandPrix == 2 )
				{
					if( nextState == -1 && Menu.transitioning == false )
					{
						Screen.smallFont.drawNumber( Profile.awards[ 20 ], Game.screenWidth - 20, ( ( Game.screenHeight - 50 ) - ( ( Menu.itemCount - 1 ) * 40 ) ) );
					}
				}
				if( Game.manufacturerProgress[ 2 ] == 5 )
				{
					if( nextState == -1 && Menu.transitioning == false )
					{
						Screen.smallFont.drawNumber( Profile.awards[ 21 ], Game.screenWidth - 20, ( ( Game.screenHeight - 50 ) - ( ( Menu.itemCount - 2 ) * 40 ) ) );
					}
				}
				break;

			case 9:
				//MANUFACTURER LIST
				Screen.titleFont.drawTitle( 6, 3, 2 );
				for( int i = 0; i < Menu.itemCount; i++ )
				{
					if( selection == i )
					{
						Screen.highlightFont.drawText( itemIds[ i ], Menu.itemX[ i ], Menu.itemY[ i ] );
					}
					else
					{
						Screen.font.drawText( itemIds[ i ], Menu.itemX[ i ], Menu.itemY[ i ] );
						if( i > Game.manufacturerProgress[ Game.grandPrixIndex ] )
						{
							Screen.graphics.drawImage( lockImage, Menu.itemX[ i ] + Screen.font.getTextWidth( itemIds[ i ] ) +
													   5, Menu.itemY[ i ], 0 );
						}
					}
				}
				break;

			case 10:
				//Show left and right Arrow
				Screen.graphics.drawRegion( downImage, 0, 0, downImage.getWidth(), downImage.getHeight(),
								 5, 0, ( Game.screenHeight >> 1 ) - 10, 0 );
				Screen.graphics.drawRegion( downImage, 0, 0, downImage.getWidth(), downImage.getHeight(),
								 6, Game.screenWidth - 16, ( Game.screenHeight >> 1 ) - 10, 0 );
				Screen.titleFont.drawTitle( 8, 3, 2 );
				Screen.graphics.drawImage( Game.specImage, Game.screenWidth >> 4, ( ( Game.screenHeight - Game.borderTileImage.getHeight() ) -
												 Game.specImage.getHeight() ) - 35, 0 );
				//print values
				Screen.font.drawText( menuIndex + 69, 30, 30 );
				Screen.font.drawText( 74, ( Game.screenWidth >> 1 ) - ( Game.screenWidth >> 4 ) - Screen.font.getTextWidth( 74 ), ( Game.screenHeight >> 1 ) + ( Game.screenHeight >> 2 ) );
				Screen.font.drawText( menuIndex + 75, ( Game.screenWidth - ( Game.screenWidth >> 1 ) ) + 10, ( Game.screenHeight >> 1 ) + ( Game.screenHeight >> 2 ) );
				Screen.font.drawText( 75, ( Game.screenWidth >> 1 ) - ( Game.screenWidth >> 4 ) - Screen.font.getTextWidth( 75 ), ( Game.screenHeight >> 1 ) + ( Game.screenHeight >> 2 ) + 25 );
				Screen.font.drawText( menuIndex + 79, ( Game.screenWidth - ( Game.screenWidth >> 1 ) ) + 10, ( Game.screenHeight >> 1 ) + ( Game.screenHeight >> 2 ) + 25 );
				Screen.font.drawText( 86, ( Game.screenWidth >> 1 ) - ( Game.screenWidth >> 4 ) - Screen.font.getTextWidth( 86 ), ( Game.screenHeight >> 1 ) + ( Game.screenHeight >> 2 ) + 50 );
				Screen.font.drawText( menuIndex + 86, ( Game.screenWidth - ( Game.screenWidth >> 1 ) ) + 10, ( Game.screenHeight >> 1 ) + ( Game.screenHeight >> 2 ) + 50 );
				//Print Lock if locked
				if( Game.unlockedGrandPrix < ( menuIndex - 1 ) && Game.manufacturerProgress[ 2 ] < 5 )
				{
					Screen.graphics.drawImage( lockImage, Game.screenWidth >> 1, Game.screenHeight >> 1, 0 );
				}
				break;

			case 11:
				//PRICE LIST
				Screen.font.drawText( itemIds[ 0 ], Menu.itemX[ 0 ], Menu.itemY[ 0 ] );
				break;


			case 12:
				//part title
				if( Game.fromBikeSpec == true )
				{
					Screen.titleFont.drawTitle( 9 + Game.partIndex, 3, 2 );
				}
				else
				{
					Screen.titleFont.drawTitle( selectedPart, 3, 2 );
				}
				if( subMenu == 1 )
				{
					scrolling = Screen.font.drawScrollingText( itemIds[ 0 ], Game.screenWidth >> 4, ( Game.screenHeight >> 2 ) -
																10, Game.screenHeight - 60, scrollOffset );
					int height = Screen.font.getTextHeight( itemIds[ 0 ], Game.screenWidth >> 4 );
					//print price for part
					if( Game.partIndex == 1 )
					{
						switch( Game.grandPrixIndex )
						{
							case 0:
								Screen.font.drawPrice( 100000, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 34 ) );
								Screen.font.drawNumber( 200, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 17 ) );
								break;
							case 1:
								Screen.font.drawPrice( 120000, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 34 ) );
								Screen.font.drawNumber( 250, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 17 ) );
								break;
							case 2:
								Screen.font.drawPrice( 130000, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 34 ) );
								Screen.font.drawNumber( 300, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 17 ) );
								break;
						}//case
					}
					else if( Game.partIndex == 3 )
					{
						switch( Game.grandPrixIndex )
						{
							case 0:
								Screen.font.drawPrice( 33000, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 51 ) );
								Screen.font.drawPrice( 65000, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 34 ) );
								Screen.font.drawPrice( 38000, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 17 ) );
								break;
							case 1:
								Screen.font.drawPrice( 27000, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 51 ) );
								Screen.font.drawPrice( 41000, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 34 ) );
								Screen.font.drawPrice( 30000, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 17 ) );
								break;
							case 2:
								Screen.font.drawPrice( 59000, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 51 ) );
								Screen.font.drawPrice( 43000, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 34 ) );
								Screen.font.drawPrice( 30000, Game.screenWidth - 20, ( Game.screenHeight >> 2 ) - 10 + ( height - 17 ) );
								break;
						}//case
					}
					else if( Game.partIndex == 5 )
					{
						Screen.font.drawText( 37, Game.screenWidth >> 2, ( Game.screenHeight >> 2 ) - 10 + ( height + 17 ) );
						switch( Game.grandPrixIndex )
						{
							case 0:
								Screen.font.drawNumber( 30, ( Game.screenWidth >> 1 ) + Screen.font.getTextWidth( 37 ), ( Game.screenHeight >> 2 ) - 10 + ( height + 17 ) );
								break;
							case 1:
								Screen.font.drawNumber( 35, ( Game.screenWidth >> 1 ) + Screen.font.getTextWidth( 37 ), ( Game.screenHeight >> 2 ) - 10 + ( height + 17 ) );
								break;
							case 2:
								Screen.font.drawNumber( 30, ( Game.screenWidth >> 1 ) + Screen.font.getTextWidth( 37 ), ( Game.screenHeight >> 2 ) - 10 + ( height + 17 ) );
								break;
						}

					}
					//Show down and up Arrow
					if( scrollOffset != 0 )
					{
						Screen.graphics.drawRegion( downImage, 0, 0, downImage.getWidth(), downImage.getHeight(),
										 3, ( Game.screenWidth >> 1 ) - 7, ( Game.screenHeight - downImage.getHeight() ) - 3, 0 );
					}
					if( scrolling == false )
					{
						Screen.graphics.drawImage( downImage, ( Game.screenWidth >> 1 ) + 5, ( Game.screenHeight - downImage.getHeight() ) - 3, 0 );
					}
				}
				else if( subMenu == 2 )
				{
					Screen.font.drawScrollingText( 30, Game.screenWidth >> 4, ( Game.screenHeight >> 2 ) - 10,
										Game.screenHeight - 60, scrollOffset
					);
					Screen.font.drawScrollingText( 51, Game.screenWidth >> 4, ( Game.screenHeight >> 3 ),
										Game.screenHeight - 60, scrollOffset
					);

				}
				//Show right Arrow
				Screen.graphics.drawRegion( downImage, 0, 0, downImage.getWidth(), downImage.getHeight(),
								 4, Game.screenWidth - 35, 26, 0 );
				Screen.font.drawNumber( 2, Game.screenWidth - 60, 25 );
				Screen.font.drawText( 50, Game.screenWidth - 85, 25 );
				Screen.font.drawNumber( subMenu, Game.screenWidth - 90, 25 );
				//Show left Arrow
				Screen.graphics.drawRegion( downImage, 0, 0, downImage.getWidth(), downImage.getHeight(),
								 5, Game.screenWidth - 135, 26, 0 );
				break;

			case 13:
				//GRANDPRIX(not first)
				for( int i = 0; i < Menu.itemCount; i++ )
				{
					if( selection == i )
					{
						//Paint the menu items selected
						Screen.highlightFont.drawText( itemIds[ i ], Menu.itemX[ i ], Menu.itemY[ i ] );
					}
					else
					{
						Screen.font.drawText( itemIds[ i ], Menu.itemX[ i ], Menu.itemY[ i ] );
					}
				}
				break;

			case 14:
				//GRIDTRACKS
				//pick the track from GP and part
				switch( Game.grandPrixIndex )
				{
					case 0:
						switch( Game.partIndex )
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
						switch( Game.partIndex )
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
						switch( Game.partIndex )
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
					if( trackImage == null )
					{
						trackImage = Image.createImage(
								new StringBuffer
											( "/7s_Track" ).append
																( trackId ).
										append(
												".png" ).
										toString() );
					}
				}
				catch( Exception ex )
				{ }

				Screen.graphics.drawImage( trackImage, ( Game.screenWidth >> 1 ) - 35, ( Game.screenHeight >> 2 ), 0 );
				for( int i = 0; i < 3; i++ )
				{
					Screen.font.drawText( 108 + i, 35, ( Game.screenHeight >> 1 ) + 25 + ( i * 20 ) );
				}
				Screen.font.drawText( 111 + ( trackId - 1 ), ( Game.screenWidth >> 1 ) + 20, ( Game.screenHeight >> 1 ) + 25 );
				Screen.font.drawText( 117 + ( trackId - 1 ), ( Game.screenWidth >> 1 ) + 20, ( Game.screenHeight >> 1 ) + 45 );
				switch( trackId )
				{
					case 1:
					case 2:
						Screen.font.drawText( 125, ( Game.screenWidth >> 1 ) + 20, ( Game.screenHeight >> 1 ) + 65 );
						break;
					case 3:
					case 4:
						Screen.font.drawText( 123, ( Game.screenWidth >> 1 ) + 20, ( Game.screenHeight >> 1 ) + 65 );
						break;
					case 5:
					case 6:
						Screen.font.drawText( 124, ( Game.screenWidth >> 1 ) + 20, ( Game.screenHeight >> 1 ) + 65 );
						break;
				}
				break;
		}
		//Show tyres
		if( Menu.itemCount != 0 && nextState == -1 && Menu.transitioning == false )
		{
			Screen.graphics.drawRegion( tyreImage, 0, 0, 16, 16, tyreOffset, 20, Menu.itemY[ selection ], 0 );
		}
		if( state != 5 && state != 6 )
		{
			Screen.graphics.drawImage( Game.rightKeyImage, ( Game.screenWidth - ( Game.rightKeyImage.getWidth() + 2 ) ), ( Game.screenHeight - ( Game.rightKeyImage.getHeight() + 4 ) ), 0 );
		}
		if( state != 0 )
		{
			//Show the pressable button to go back to 1st menu
			Screen.graphics.drawImage( backImage, 2, ( Game.screenHeight - ( backImage.getHeight() + 4 ) ), 0 );
		}
		else
		{
			Screen.graphics.drawImage( Game.leftKeyImage, 2, ( Game.screenHeight - ( Game.leftKeyImage.getHeight() + 4 ) ), 0 );
		}
		Screen.font.drawNumber( fps, Game.screenWidth - 1, Game.screenHeight - 75 );
	}


	//apply texture image to the first mesh below node
	private static void applyTexture( Node node, Image img, int type )
	{
		Image2D texImg;
		Texture2D tex;
		Appearance app;

		try
		{
			if( type == 1 )
			{
				node = ( (Group)( (Group)node ).getChild( 0 ) ).getChild( 0 );
			}

			//Get its Top GroupNode, then material, change the texture, etc
			if( type == 2 )
			{
				node = ( (Group)node ).getChild( 0 );
			}

			//Create 2D texture image
			texImg = new Image2D( Image2D.RGB, img );

			//Replace the image of the existing texture
			app = ( (Mesh)node ).getAppearance( 0 );
			tex = app.getTexture( 0 );
			tex.setImage( texImg );
			tex.setBlending( Texture2D.FUNC_REPLACE );
			tex.setFiltering( Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_LINEAR );

			//Apply the Texture
			app.setTexture( 0, tex );
			( (Mesh)node ).setAppearance( 0, app );
		}
		catch( Exception ex )
		{
		}
	}


	public final void init()
	{
		Screen.camera.setPerspective( 60, 1, 1000 );
		Menu.itemX = new int[ 9 ];
		Menu.itemY = new int[ 9 ];
		Menu.itemStartX = new int[ 9 ];
		Menu.itemStartY = new int[ 9 ];
		itemIds = new int[ 9 ];
		if( state == 0 )
		{
			Menu.itemCount = 6;
			nextState = 0;
		}
		else if( state == 9 )
		{
			Menu.itemCount = 7;
			nextState = 9;
		}
		else
		{
			Menu.itemCount = 3;
			nextState = 8;
		}
		blinkTimer = 0;
		selection = 0;
		Menu.transitioning = false;
		bikeImages = new Image[ 8 ];
		transform = new Transform();
		subMenu = 1;
		//Load images and objects
		try
		{
			backImage = Image.createImage( "/7s_back.png" );
			downImage = Image.createImage( "/7s_down.png" );
			lockImage = Image.createImage( "/7s_lock.png" );
			tyreImage = Image.createImage( "/7s_Tyre.png" );
			worldMapImage = Image.createImage( "/7s_worldMap.png" );
			worldMapStripImage = Image.createImage( "/7s_worldMapStrip.png" );
			garage = new Model(
					Loader.load( "/7s_Garrage.m3g" )
			);
			if( bikeGroups == null )
			{
				bikeGroups = new Group[ 4 ];
				bikeGroups[ 0 ] = (Group)( Loader.load( "/bike1.m3g" ) );
				bikeGroups[ 1 ] = (Group)( Loader.load( "/bike2.m3g" ) );
				bikeGroups[ 2 ] = (Group)( Loader.load( "/bike3.m3g" ) );
				bikeGroups[ 3 ] = (Group)( Loader.load( "/bike4.m3g" ) );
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
				for( int i = 0; i < bikeGroups.length; i++ )
				{
					applyTexture( bikeGroups[ i ], bikeImages[ i ], 1 );
					bikeGroups[ i ].addChild( Loader.load( "/7s_rider.m3g" ) );
					applyTexture( bikeGroups[ i ].getChild( 3 ), bikeImages[ i + 4 ], 2 );
				}
			}
			trackId = 0;
			//set transform and move garage accordingly
			transform.postTranslate( 0, -10, -20 );
			garage.setTranslation( 0, -12, -20 );
			garage.setScale( 8, 5, 8 );
			Loader.setActiveWorld( garage.world );

			Screen.camera.lookAt( Screen.camera.getTransformElement( 3 ),
					Screen.camera.getTransformElement( 7 ),
					Screen.camera.getTransformElement( 11 ),
					0, -5, -20, 0, 1, 0 );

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
			System.out.println(
					new StringBuffer
								( "menu initObj:" ).append( ex ).
							toString()
			);
			ex.printStackTrace();
		}
		if( Settings.soundEnabled == true )
		{
			Game.sound.play();
		}
	}


	public final void destroy()
	{
		bikeImages = null;
		tyreImage = null;
		downImage = null;
		backImage = null;
		Screen.background.setImage( null );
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
