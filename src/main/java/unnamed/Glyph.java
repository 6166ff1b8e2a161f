/*
 * Draws and measures texts held as int codes with a MIDP Font, turning codes into a String one
 * char at a time. layout cuts codes into lines at lineBreak, at the last wordBreak, or where the
 * line grows wider than the given width. drawLines lays out with unbounded width and -1 as the
 * word break, so only lineBreak splits its lines, and then steps each line down by lineHeight.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import java.util.Vector;

/**
 * A font that draws and lays out texts given as codes.
 */
public final class Glyph {
   public Font font;
   public int lineHeight;

   public Glyph(Font font) {
      this.font = font;
      this.lineHeight = font.getHeight();
   }

   /**
    * Drops the first n codes; an n greater than the length throws NegativeArraySizeException.
    */
   public static int[] stripHeader(int[] codes, int n) {
      int[] rest = new int[codes.length - n];
      System.arraycopy(codes, n, rest, 0, rest.length);
      return rest;
   }

   private static String text(int[] codes, int from, int to) {
      char[] chars = new char[to - from];
      for(int i = from; i < to; ++i) {
         chars[i - from] = (char)codes[i];
      }
      return new String(chars);
   }

   private int width(int[] codes, int from, int to) {
      return font.stringWidth(text(codes, from, to));
   }

   public void draw(Graphics g, int[] codes, int x, int y, int anchor) {
      g.setFont(font);
      g.drawString(text(codes, 0, codes.length), x, y, anchor);
   }

   /**
    * draws codes that may hold line breaks; a BOTTOM anchor puts the last line at y
    */
   public void drawLines(Graphics g, int[] codes, int x, int y, int anchor) {
      int[][] lines = layout(codes, Integer.MAX_VALUE, Fonts.lineBreak, -1);
      // For example, three lines of height 12 move y up 24, which puts the last line at the y
      // given.
      if((anchor & Graphics.BOTTOM) != 0) {
         y -= (lines.length - 1) * lineHeight;
      }
      for(int i = 0; i < lines.length; ++i) {
         draw(g, lines[i], x, y + i * lineHeight, anchor);
      }
   }

   /**
    * splits codes into lines no wider than width, at lineBreak and at wordBreak
    */
   public int[][] layout(int[] codes, int width, int lineBreak, int wordBreak) {
      Vector lines = new Vector();
      int start = 0;
      // The <= yields a trailing empty line when the text is empty or ends with lineBreak; "ab\\"
      // gives ab and an empty line.
      while(start <= codes.length) {
         int end = start;
         int lastBreak = -1;
         while(end < codes.length && codes[end] != lineBreak) {
            if(codes[end] == wordBreak) {
               lastBreak = end;
            }
            // The end > start check keeps at least one code per line, so a code wider than width
            // cannot stall the loop.
            if(width(codes, start, end + 1) > width && end > start) {
               break;
            }
            ++end;
         }

         int next = end + 1;
         // A stop caused by width cuts at the last wordBreak after start and skips it, as in "ab
         // cdefg" giving "ab". Without one, the code that overflowed starts the next line.
         if(end < codes.length && codes[end] != lineBreak) {
            if(lastBreak > start) {
               end = lastBreak;
               next = lastBreak + 1;
            } else {
               next = end;
            }
         }

         int[] line = new int[end - start];
         System.arraycopy(codes, start, line, 0, line.length);
         lines.addElement(line);
         start = next;
      }

      int[][] result = new int[lines.size()][];
      lines.copyInto(result);
      return result;
   }
}
