package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Finish screen showing the end text.
 */
public final class ScoreScreen {

	/**
	 * read from FINISH_FIELD_HEIGHT
	 */
	public static int slideOffset;

	/**
	 * read from FINISH_MARGIN
	 */
	public static int slideBase;

	/**
	 * finish end text
	 */
	public static int[] message;


	/**
	 * paints the finish screen
	 */
	public static void paint( Graphics g ) {

		// overlay panel
		if ( Transition.drawOverlay( g ) == false ) {
			return;
		}


		// Top of the step's text, slideOffset above the middle and moved down by slideBase.
		int y = GameDisplay.instance.getHeight() / 2 - slideOffset + slideBase;

		int color = g.getColor();

		g.setColor( Theme.highlightColor );

		// The step's text is shown unless its first code equals that of "(-)". With no step, only
		// the message is drawn, half a line below the middle.
		if ( GameEngine.currentStep != null && GameEngine.currentStep.frames[0][0][0] != Fonts.textParser.parse( "(-)" )[0] ) {
			Fonts.textFont.drawLines( g, GameEngine.currentStep.frames[0][0], GameDisplay.instance.getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER );
			// Mirrors the first y below the middle. Height 208, offset 40 and base 10 give 74 for
			// the text top and 134 for the message bottom.
			y = GameDisplay.instance.getHeight() / 2 + slideOffset - slideBase;
		} else {
			y = GameDisplay.instance.getHeight() / 2 + Fonts.textFont.lineHeight / 2;
		}

		Fonts.textFont.drawLines( g, message, GameDisplay.instance.getWidth() / 2, y, Graphics.BOTTOM | Graphics.HCENTER );

		g.setColor( color );

		// borders
		Transition.drawBorders( g );

	}


	/**
	 * handles key
	 *
	 * @param key the key code
	 */
	public static void handleKey( int key ) {

		// ignore keys when in transition
		if ( Transition.overlayActive ) {
			// Keys are ignored while the overlay transition runs.
			return;
		}

		switch ( GameDisplay.instance.getGameAction( key ) ) {

			case Canvas.FIRE:
				// reset game state
				GameEngine.stopped = true;
				// References are dropped before gc so the game data can be collected.
				GameEngine.currentStep = null;
				GameDisplay.gameData = null;
				GameDisplay.partImages = null;
				System.gc();

				// show title
				MenuScreen.showTitle( true );

				break;
		}

	}
}
