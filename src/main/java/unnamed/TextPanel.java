/*
 * Draws one textLines entry wrapped to 90% of the screen width, each line centred horizontally and
 * the block centred vertically; setSelectedItem stores an index and requests a redraw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextPanel {

  public static int selectedItem = -1;
  public static boolean[] itemFlags = new boolean[10];
  public static int[][] textLines;

  public static void setSelectedItem(int idx) {
    selectedItem = idx;

    GameDisplay.redrawRequested = true;
  }

  public static void paintText(Graphics g, int entryIdx) {
    if (entryIdx < 0) {
      return;
    }

    int[][] lines;

    lines = Fonts.textFont.layout(
        textLines[entryIdx],
        GameDisplay.instance.getWidth() * 90 / 100,
        Fonts.lineBreak,
        Fonts.wordBreak);

    for (int i = 0; i < lines.length; i++) {
      g.setColor(Theme.textColor);

      ImageUtils.drawText(
          g,
          lines[i],
          GameDisplay.instance.getWidth() / 2,
          GameDisplay.instance.getHeight() / 2 - lines.length * Fonts.textFont.lineHeight / 2 + i
              * Fonts.textFont.lineHeight,
          17,
          Theme.textOutlineColor,
          Fonts.textFont);
    }
  }
}
