/*
 * Loads key=value pairs from three resource files into one table and copies the values into static
 * fields of the menu, options, help, about, hint, score and loading screens. loadLanguage must run
 * before applyConstants, which reads the table through readInt, readHexInt and readText. Each
 * reader reports a missing or unparsable key through GameDisplay.showError and returns 0 or null
 * instead of throwing. applyConstants also needs Fonts, GameDisplay.instance and
 * GameDisplay.arrowImage to be ready, because it lays out text to the screen width. clear drops
 * the table, so nothing can be read until loadLanguage builds a new one.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import main.Main;

/**
 * Reads the key=value text and configuration files and applies their values.
 */
public final class LangLoader {

	/**
	 * Holds texts and numbers alike as strings, keyed by the text before the first '='.
	 */
	private static Hashtable texts = new Hashtable();


	/**
	 * loads the language, configuration and about files
	 */
	public static void loadLanguage() {
		readFiles("/lang.txt");
	}


	private static void readFiles( String language_filenames ) {

		LineReader reader;

		texts = new Hashtable();

		// The files are read in this order into one table, so a key repeated in a later file
		// replaces the earlier value.
		String filenames[] = { language_filenames, "/conf.txt", "/about.txt" };

		// A failure in one file is reported, and the loop still goes on to the next file, keeping
		// the pairs already read.
		for ( int file_index = 0; file_index < filenames.length; file_index++ ) {
			try {
				reader = new LineReader( Main.currentMidlet.getClass().getResourceAsStream( filenames[file_index] ) );
				String line;

				while ( (line = reader.readLine()) != null ) {

					// Lines without '=' are skipped, and nothing is trimmed. So "a=b=c" stores
					// "b=c" under "a", and "KEY = 5" stores " 5" under "KEY ", which readInt then
					// fails to parse.
					if ( !(line.length() > 0 && line.indexOf( '=' ) >= 0) ) {
						continue;
					}

					texts.put( line.substring( 0, line.indexOf( '=' ) ), line.substring( line.indexOf( '=' ) + 1 ) );
				}

				reader.close();

			} catch ( UnsupportedEncodingException e ) {
				GameDisplay.showError( "Wrong encoding for reading text file!!" );
			} catch ( EOFException e ) {
			} catch ( IOException e ) {
				GameDisplay.showError( "IOExeption reading text file!!" );
			} catch ( Exception e ) {
				GameDisplay.showError( "Another exceprion reading text file!!" );
			}
		}
	}


	/**
	 * applies the loaded values to the screens
	 */
	public static void applyConstants() {

		// A missing or non-numeric entry here becomes 0 after an error message.
		MenuScreen.verticalOffset = readInt( "MENU_FIELD_HEIGHT" );
		MenuScreen.borderColor = readInt( "MENU_FIELD_BORDER_COLOR" );
		MenuScreen.labelOffset = readInt( "MENU_TEXT_MARGIN" );
		MenuScreen.topPadding = readInt( "MENU_ICONS_POSITION" );
		MenuScreen.frameDelay = readInt( "MENU_ANIMATION_BASE_INTERVAL" );
		MenuScreen.openingSpeed = readInt( "MENU_ANIMATION_OPENING_SPEED" );
		MenuScreen.closingSpeed = readInt( "MENU_ANIMATION_CLOSING_SPEED" );
		MenuScreen.openingMinSpeed = readInt( "MENU_ANIMATION_OPENING_MIN_SPEED" );
		MenuScreen.itemWidth = readInt( "MENU_ICONS_WIDTH" );
		MenuScreen.focusedWidth = readInt( "MENU_ICONS_SMALL_WIDTH" );
		MenuScreen.scrollLimit = readInt( "MENU_ARROW_MOVEMENT_SIZE" );
		MenuScreen.initialScroll = readInt( "MENU_ARROW_MOVEMENT_STEP" );


		// main menu items strings parsing


		MenuScreen.startItems = Fonts.textParser.parse( readText( "TEXT_MENU_MAIN_START" ) );
		MenuScreen.tutorialItems = Fonts.textParser.parse( readText( "TEXT_MENU_INSTRUCTIONS" ) );
		MenuScreen.aboutItems = Fonts.textParser.parse( readText( "TEXT_MENU_ABOUT" ) );
		MenuScreen.exitItems = Fonts.textParser.parse( readText( "TEXT_MENU_EXIT" ) );
		MenuScreen.backItems = Fonts.textParser.parse( readText( "TEXT_MENU_CONTINUE" ) );
		MenuScreen.optionsItems = Fonts.textParser.parse( readText( "TEXT_MENU_OPTIONS" ) );
		MenuScreen.gotoMainItems = Fonts.textParser.parse( readText( "TEXT_MENU_GOTO_MAIN" ) );
		MenuScreen.arcadeItems = Fonts.textParser.parse( readText( "TEXT_MENU_ARCADE" ) );
		MenuScreen.helpItems = Fonts.textParser.parse( "DEBUG 1" );
		MenuScreen.highScoreItems = Fonts.textParser.parse( "DEBUG 2" );

		MenuScreen.musicOnItems = Fonts.textParser.parse( readText( "TEXT_MUSIC_ON" ) );
		MenuScreen.musicOffItems = Fonts.textParser.parse( readText( "TEXT_MUSIC_OFF" ) );

		MenuScreen.gmgItems = Fonts.textParser.parse( readText( "TEXT_MENU_GET_MORE_GAMES" ) );

		// Each item list has a parallel offset array of the same length, matched by position.
		// GmgMenu.readMenuMode later extends titleItems and alternateItems together with their
		// offsets.
		MenuScreen.titleItems = new int[][] {
			MenuScreen.startItems,
			MenuScreen.optionsItems,
			MenuScreen.tutorialItems,
			MenuScreen.aboutItems,
			MenuScreen.exitItems
		};
		MenuScreen.titleOffsets = new int[] { 0, 3, 1, 2, 5 };
		MenuScreen.alternateItems = new int[][] {
			MenuScreen.arcadeItems,
			MenuScreen.startItems,
			MenuScreen.optionsItems,
			MenuScreen.tutorialItems,
			MenuScreen.aboutItems,
			MenuScreen.exitItems
		};
		MenuScreen.alternateOffsets = new int[] { 6, 0, 3, 1, 2, 5 };
		MenuScreen.gameMenuItems = new int[][] {
			MenuScreen.backItems,
			MenuScreen.optionsItems,
			MenuScreen.tutorialItems,
			MenuScreen.aboutItems,
			MenuScreen.gotoMainItems
		};
		MenuScreen.gameMenuOffsets = new int[] { 6, 3, 1, 2, 4 };

		MenuScreen.musicItems = new int[][] {
			MenuScreen.musicOffItems,
			MenuScreen.musicOnItems
		};

		MenuScreen.musicOffsets = new int[] { 8, 7 };

		// options screen
		OptionsMenu.volumeLabel = readText( "OPTION_TEXT_MUSIC" );
		readText( "OPTION_TEXT_SOUND" );
		OptionsMenu.soundToggleLabel = readText( "OPTION_TEXT_ENABLE_SOUND" );
		OptionsMenu.backLabel = readText( "OPTION_TEXT_OK" );
		readText( "OPTION_TEXT_OFF" );
		OptionsMenu.onLabel = readText( "OPTION_TEXT_YES" );
		OptionsMenu.offLabel = readText( "OPTION_TEXT_NO" );
		OptionsMenu.items = new String[] { OptionsMenu.backLabel, OptionsMenu.soundToggleLabel, OptionsMenu.volumeLabel };
		OptionsMenu.rowGap = 6;
		// This is half the height of the option rows plus two gaps. With three items, 15-pixel
		// lines and the gap of 6, it gives (3 * 21 + 12) / 2 = 37.
		OptionsMenu.offsetY = (OptionsMenu.items.length * (Fonts.textFont.lineHeight + OptionsMenu.rowGap) + OptionsMenu.rowGap * 2) / 2;


		// help screen
		ChoiceList.offsetY = readInt( "HELP_FIELD_HEIGHT" );
		ChoiceList.textWidth = readInt( "HELP_TEXT_WIDTH" );

		// about screen
		readInt( "ABOUT_FIELD_HEIGHT" );

		// Help text is laid out to textWidth percent of the screen minus half the arrow width. An
		// 80 percent setting on a 240-pixel screen with a 32-pixel arrow image gives 240 * 80 /
		// 100 - 32 / 2 = 176 pixels.
		ChoiceList.helpLines = Fonts.textFont.layout( Fonts.textParser.parse( readText( "help.text" ) ), (GameDisplay.instance.getWidth() * ChoiceList.textWidth) / 100 - GameDisplay.arrowImage.getWidth() / 2, Fonts.lineBreak, Fonts.wordBreak );

		// offsetY first holds HELP_FIELD_HEIGHT, which decides how many rows fit, and is then
		// recomputed from those whole rows. With a field height of 60, 15-pixel lines and an
		// itemGap of 5, rows = 120 / 20 = 6. With a startOffset of 4, the new offsetY is (120 + 8
		// + 1) / 2 + 1 = 65.
		ChoiceList.visibleRows = 2 * ChoiceList.offsetY / (Fonts.textFont.lineHeight + ChoiceList.itemGap);
		ChoiceList.offsetY = ((Fonts.textFont.lineHeight + ChoiceList.itemGap) * ChoiceList.visibleRows + ChoiceList.startOffset * 2 + 1) / 2 + 1;

		String aboutText = readText( "ABOUT_TEXT" );
		String replace = "%%app-spec%%";
		int idx = -1;

		// Only the first %%app-spec%% is removed, with nothing put in its place. ABOUT_TEXT has to
		// exist, since indexOf is called on whatever readText returns.
		if ( (idx = aboutText.indexOf( replace )) != -1 ) {
			String first = aboutText.substring( 0, idx );
			String last = aboutText.substring( idx + replace.length(), aboutText.length() );
			aboutText = first + last;
		}


		ChoiceList.aboutLines = Fonts.textFont.layout( Fonts.textParser.parse( aboutText ), (GameDisplay.instance.getWidth() * ChoiceList.textWidth) / 100 - GameDisplay.arrowImage.getWidth() / 2, Fonts.lineBreak, Fonts.wordBreak );

		// text panel screen
		int hints = readInt( "HINTS_COUNT" );
		// A missing HINTS_COUNT reads as 0 and gives an empty hint array; otherwise keys
		// HINT_TEXT_0 up to the count minus one are read.
		TextPanel.textLines = new int[hints][];

		for ( int i = 0; i < hints; i++ ) {
			TextPanel.textLines[i] = Fonts.textParser.parse( readText( "HINT_TEXT_" + i ) );
		}

		// score screen
		ScoreScreen.slideOffset = readInt( "FINISH_FIELD_HEIGHT" );
		ScoreScreen.slideBase = readInt( "FINISH_MARGIN" );

		ScoreScreen.message = Fonts.textParser.parse( readText( "FINISH_END_TEXT" ) );

		// loading screen
		LoadingScreen.titleText = Fonts.textParser.parse( readText( "LOGO_TEXT_LOADING" ) );

		// The press text is wrapped at 95 percent of the screen width, and only its first two
		// lines are kept. A text that fits on one line leaves messageLine2 unchanged.
		int[][] lines = Fonts.textFont.layout( Fonts.textParser.parse( readText( "LOGO_TEXT_PRESS" ) ), (GameDisplay.instance.getWidth() * 95) / 100, Fonts.lineBreak, Fonts.wordBreak );

		LoadingScreen.messageLine1 = lines[0];

		if ( lines.length > 1 ) {
			LoadingScreen.messageLine2 = lines[1];
		} else {
			readHexInt( "LOGO_BAR_COLOR" );
		}

		LoadingScreen.barHalfWidth = readInt( "LOGO_BAR_WIDTH" );
		LoadingScreen.barHeight = readInt( "LOGO_BAR_HEIGHT" );
		readInt( "LOGO_BAR_POS" );
		readInt( "LOGO_TEXT_POS" );
	}


	/**
	 * local helper to read integer param
	 */
	private static int readInt( Object key ) {

		try {
			// Integer.parseInt throws on a null lookup as well as on bad text, so both cases reach
			// the same error message and return 0.
			return Integer.parseInt( (String) texts.get( key ) );
		} catch ( Exception e ) {
			GameDisplay.showError( "Can't read " + key );
		}

		return 0;
	}


	/**
	 * local helper to read hexadecimal integer param
	 */
	private static int readHexInt( Object key ) {
		try {
			// Parses base 16 without a prefix, so "FF0000" gives 16711680, while a "0x" prefix
			// fails and returns 0.
			return Integer.parseInt( (String) texts.get( key ), 16 );
		} catch ( Exception e ) {
			GameDisplay.showError( "Can't read " + key );
		}

		return 0;
	}


	/**
	 * local helper to read String param
	 */
	private static String readText( Object key ) {
		String value;

		// Unlike the number readers, a missing key gives null, which callers pass straight on to
		// the parser or the layout.
		if ( (value = (String) texts.get( key )) == null ) {
			GameDisplay.showError( "Can't read '" + key );
			return null;
		}

		return value;
	}


	/**
	 * release
	 */
	public static void clear() {
		// After this, readFiles must run again before any reader is used, since it is the only
		// place that creates a new table.
		texts.clear();
		texts = null;
	}
}
