package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The fonts of the game and the encoder that turns a text into the codes they draw.
 */
public final class Fonts {
   /** code that breaks a line ('\' in the texts) */
   public static final int lineBreak = '\\';
   /** code between words */
   public static final int wordBreak = ' ';
   /** a help line that starts with this code is drawn with selectedGlyph */
   public static final int selectMarker = '*';

   public static final Fonts textParser = new Fonts();
   public static final Glyph textFont = new Glyph(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
   public static final Glyph selectedGlyph = new Glyph(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
   public static final Glyph scoreFont = new Glyph(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));

   public int[] parse(String text) {
      int[] codes = new int[text.length()];
      for(int i = 0; i < codes.length; ++i) {
         codes[i] = text.charAt(i);
      }
      return codes;
   }
}
