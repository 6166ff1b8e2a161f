/*
 * Runs a horizontal carousel menu. Each show method stages an item set, its frame offsets, a
 * screen state and an optional preset index, then switches the display to the menu. The staging
 * takes effect only when rebuildItemLayout lays out the labels and copies it into the live fields.
 * handleKey moves targetIndex or runs the chosen item's action, and runAnimationLoop slides
 * selectedIndex and dragOffset toward it each frame. paintCarousel draws the strip, the focus
 * frame, the label and the pulsing arrows from this shared static state; each item array serves as
 * both label text and, compared by identity, action key.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen {
  public static int verticalOffset;
  public static int totalItems;
  public static int labelOffset;
  public static int topPadding;
  public static int frameDelay;
  public static int openingSpeed;
  public static int closingSpeed;
  public static int openingMinSpeed;
  public static int visibleCount;
  public static int itemWidth;
  public static int focusedWidth;
  public static int scrollDivisor;
  public static int minScrollStep;
  public static int scrollLimit;
  public static int initialScroll;
  public static int edgePadding;
  public static int[] startItems;
  public static int[] tutorialItems;
  public static int[] aboutItems;
  public static int[] exitItems;
  public static int[] backItems;
  public static int[] optionsItems;
  public static int[] gotoMainItems;
  public static int[] arcadeItems;
  public static int[] helpItems;
  public static int[] highScoreItems;
  public static int[] musicOnItems;
  public static int[] musicOffItems;
  /**
   * Layout of the live menu, set only from screenState in rebuildItemLayout; mode 3, the music
   * question, draws one item and moves the selection at once on left or right.
   */
  private static int menuMode = 0;
  /**
   * State chosen by the last show method (1 title, 2 options, 3 music question), held until
   * rebuildItemLayout copies it to menuMode.
   */
  private static int screenState = 0;
  /**
   * selectedIndex is the item under the focus frame and targetIndex the item the carousel is
   * heading to; both may run past the item range during a move and are wrapped once they meet.
   */
  public static int selectedIndex = 0;
  public static int targetIndex = 0;
  /**
   * Index to preset on the next rebuildItemLayout; -1 keeps the current selection.
   */
  private static int pendingIndex = -1;
  private static int[][] itemLabels = null;
  /**
   * The live item arrays themselves; FIRE compares an entry by reference with startItems,
   * backItems and the others to pick its action.
   */
  private static int[][] itemActions = null;
  private static int[][] itemSubLabels = null;
  /**
   * Frame number per item in the strip images, multiplied by the frame width to get the source x.
   */
  private static int[] itemFrameOffsets = null;
  /**
   * Staged item set and frame offsets, read only by rebuildItemLayout.
   */
  private static int[][] currentItems = null;
  private static int[] currentFrameOffsets = null;
  public static boolean running = false;
  public static boolean exitRequested = false;
  /**
   * Gap between carousel items, so one slot pitch is itemWidth + itemStep.
   */
  private static int itemStep;
  /**
   * Pixel shift of the strip in the direction of travel; each full pitch of it moves selectedIndex
   * by one.
   */
  private static int dragOffset = 0;
  /**
   * Bounces between 0 and scrollLimit at scrollVelocity to pull the arrows inward and out again.
   */
  public static int scrollPos = 0;
  public static int scrollVelocity;
  public static int backgroundColor = 2105376;
  public static int dimColor = 1052688;
  /** colour of the band's border, MENU_FIELD_BORDER_COLOR */
  public static int borderColor;
  public static int backgroundOffset;
  private static int backgroundStep;
  public static int noSelection;
  public static int[][] titleItems;
  public static int[] titleOffsets;
  public static int[][] alternateItems;
  public static int[] alternateOffsets;
  public static int[][] gameMenuItems;
  public static int[] gameMenuOffsets;
  public static int[][] musicItems;
  public static int[] musicOffsets;
  public static int[] gmgItems;

  static {
    noSelection = -1;
    visibleCount = 3;
    scrollDivisor = 6;
    minScrollStep = 4;
    edgePadding = 3;
    // backgroundOffset starts at backgroundColor and moves by backgroundStep, first dimColor, each
    // frame, turning round whenever the arrows do.
    backgroundOffset = backgroundColor;
    backgroundStep = dimColor;
  }

  public static void showTitle(boolean resetIndex) {
    // busy stays set while the title image loads and the title state is staged.
    GameDisplay.busy = true;

    // The splash image is used once and its reference in LoadingScreen cleared; later calls load
    // the title image from the resource.
    if (LoadingScreen.splashImage != null) {
      GameDisplay.titleImage = LoadingScreen.splashImage;
      LoadingScreen.splashImage = null;
    } else {
      GameDisplay.titleImage = ImageUtils.loadImage("/title.png");
    }

    screenState = 1;

    if (GameDisplay.alternateMenu) {
      currentItems = alternateItems;
      currentFrameOffsets = alternateOffsets;
    } else {
      currentItems = titleItems;
      currentFrameOffsets = titleOffsets;
    }

    // Spreads visibleCount items across the screen: a 240-wide screen, itemWidth 60 and 3 items
    // give (240 - 180) / 3 = 20.
    itemStep = (GameDisplay.instance.getWidth() - itemWidth * visibleCount) / visibleCount;

    // Without resetIndex, pendingIndex is left as it is, so the current selection carries over
    // unless a preset is already waiting.
    if (resetIndex) {
      pendingIndex = 0;
    }

    GameDisplay.instance.switchTo(4, GameDisplay.MENU);
    GameDisplay.busy = false;
  }

  public static void showOptions(boolean resetIndex) {
    // The current screen id is pushed so the Back item can pop it and return there.
    GameDisplay.history.addElement(new Integer(GameDisplay.currentScreenId));

    if (resetIndex) {
      pendingIndex = 0;
    }

    screenState = 2;
    currentItems = gameMenuItems;
    currentFrameOffsets = gameMenuOffsets;
    GameDisplay.menuShown = true;
    GameDisplay.instance.switchTo(4, GameDisplay.MENU);
  }

  public static void showMusicQuestion() {
    // The question opens on item 1 when sound is on, item 0 otherwise.
    if (Music.soundOn) {
      pendingIndex = 1;
    } else {
      pendingIndex = 0;
    }

    screenState = 3;
    currentItems = musicItems;
    currentFrameOffsets = musicOffsets;
    // Here the gap uses the item image height in place of itemWidth.
    itemStep = (GameDisplay.instance.getWidth() - GameDisplay.itemImage.getHeight() * visibleCount) / visibleCount;
    GameDisplay.instance.switchTo(4, GameDisplay.MENU);
  }

  public static void refreshMusicQuestion() {
    showMusicQuestion();
  }

  public static void paintCarousel(Graphics graphics) {
    // Nothing of the menu is drawn while drawOverlay returns false.
    if (!Transition.drawOverlay(graphics)) {
      return;
    }

    int leftX = GameDisplay.instance.getWidth() / 2 - itemWidth / 2;
    int centerY = GameDisplay.instance.getHeight() / 2 - verticalOffset + topPadding;
    int dragOff = dragOffset;
    int col;

    if (menuMode != 3) {
      // With visibleCount 3 the columns run from -2 to 2, one extra slot on each side so items
      // entering or leaving stay drawn while dragOffset is nonzero.
      for (col = -(visibleCount / 2 + 1); col <= visibleCount / 2 + 1; col++) {
        // The slot's left edge is shifted by (itemWidth - focusedWidth) / 2 to centre the narrower
        // focusedWidth frame in the slot.
        int itemX = leftX + col * (itemWidth + itemStep) - dragOff + (itemWidth - focusedWidth) / 2;
        int fullWidthY = centerY + (GameDisplay.itemImage.getHeight() - GameDisplay.smallItemImage.getHeight()) / 2;
        int centerX;

        // items near the middle are drawn large, the others small
        if ((centerX = itemX + focusedWidth / 2) > GameDisplay.instance.getWidth() / 2 - 6 * itemWidth / 10
            && centerX < GameDisplay.instance.getWidth() / 2 + 6 * itemWidth / 10) {
          // Large means the frame's centre lies within 0.6 itemWidth of the screen centre, 36
          // pixels either side for itemWidth 60; the item index passes through ImageUtils.wrap
          // with the item count before its frame offset is read.
          ImageUtils.drawRegion(graphics, GameDisplay.itemImage, leftX + col * (itemWidth + itemStep) - dragOff, centerY,
              itemWidth, GameDisplay.itemImage.getHeight(),
              itemFrameOffsets[ImageUtils.wrap(col + selectedIndex, itemLabels.length)] * itemWidth,
              0);
        } else {
          ImageUtils.drawRegion(graphics, GameDisplay.smallItemImage, itemX, fullWidthY, focusedWidth, GameDisplay.smallItemImage.getHeight(),
              itemFrameOffsets[ImageUtils.wrap(col + selectedIndex, itemLabels.length)] * focusedWidth,
              0);
        }
      }
    } else {
      // Mode 3 draws only the selected item, slid by dragOffset.
      ImageUtils.drawRegion(graphics, GameDisplay.itemImage, leftX - dragOff, centerY, itemWidth, GameDisplay.itemImage.getHeight(),
          itemFrameOffsets[ImageUtils.wrap(selectedIndex, itemLabels.length)] * itemWidth, 0);
    }

    // Two nested rectangles give a two-pixel frame around the focus slot.
    graphics.drawRect(leftX - 4, centerY - 4, itemWidth + 7, GameDisplay.itemImage.getHeight() + 7);
    graphics.drawRect(leftX - 3, centerY - 3, itemWidth + 5, GameDisplay.itemImage.getHeight() + 5);

    centerY = GameDisplay.instance.getHeight() / 2 + verticalOffset - labelOffset;
    col = graphics.getColor();
    graphics.setColor(Theme.labelColor);

    // The label follows targetIndex, so it changes on the key press before the strip arrives.
    // Anchor 33 is HCENTER|BOTTOM: with a sub-label the first line ends half a line above centerY
    // and the second half a line below.
    if (itemSubLabels[ImageUtils.wrap(targetIndex, itemLabels.length)] != null
        && itemSubLabels[ImageUtils.wrap(targetIndex, itemLabels.length)].length != 0) {
      Fonts.textFont.draw(graphics, itemLabels[ImageUtils.wrap(targetIndex, itemLabels.length)], GameDisplay.instance.getWidth() / 2,
          centerY - Fonts.textFont.lineHeight / 2, 33);
      Fonts.textFont.draw(graphics, itemSubLabels[ImageUtils.wrap(targetIndex, itemLabels.length)], GameDisplay.instance.getWidth() / 2,
          centerY + Fonts.textFont.lineHeight / 2, 33);
    } else {
      Fonts.textFont.draw(graphics, itemLabels[ImageUtils.wrap(targetIndex, itemLabels.length)], GameDisplay.instance.getWidth() / 2,
          centerY, 33);
    }

    graphics.setColor(col);
    // The arrows sit just above the label; the left one uses the image's left half, the right one
    // its right half, and scrollPos pulls both in from the edges.
    centerY -= Fonts.textFont.lineHeight / 2 + GameDisplay.arrowImage.getHeight() / 4;
    ImageUtils.drawRegion(graphics, GameDisplay.arrowImage, 0 + edgePadding + scrollPos, centerY, GameDisplay.arrowImage.getWidth() / 2,
        GameDisplay.arrowImage.getHeight() / 2, 0, 0);
    ImageUtils.drawRegion(graphics, GameDisplay.arrowImage, GameDisplay.instance.getWidth() - edgePadding - scrollPos - GameDisplay.arrowImage.getWidth() / 2,
        centerY, GameDisplay.arrowImage.getWidth() / 2, GameDisplay.arrowImage.getHeight() / 2, GameDisplay.arrowImage.getWidth() / 2, 0);
    Transition.drawBorders(graphics);
  }

  public static void handleKey(int keyCode) {
    // Keys are dropped while the overlay is active.
    if (Transition.overlayActive) {
      return;
    }

    // Caps queued moves at one lap: with 4 items and selectedIndex 0, targetIndex may reach 4, but
    // a further press is ignored.
    if (Math.abs(selectedIndex - targetIndex) >= itemLabels.length) {
      return;
    }

    switch (GameDisplay.instance.getGameAction(keyCode)) {
    case Canvas.LEFT:
      if (menuMode == 3) {
        selectedIndex--;
        targetIndex = selectedIndex;
      } else {
        targetIndex--;
      }
      break;
    case Canvas.RIGHT:
      if (menuMode == 3) {
        selectedIndex++;
        targetIndex = selectedIndex;
      } else {
        targetIndex++;
      }
      break;
    case Canvas.FIRE:
      // FIRE acts only once the carousel is at rest; the indices are wrapped first because presses
      // can leave them out of range, as -1 after a left press in mode 3.
      if (selectedIndex == targetIndex) {
        selectedIndex = ImageUtils.wrap(selectedIndex, itemLabels.length);
        targetIndex = selectedIndex;

        if (itemActions[selectedIndex] == startItems) {
          GameEngine.resetGame(true);
        } else if (itemActions[selectedIndex] == arcadeItems) {
          GameEngine.startSingleFrame(GameEngine.returnFrame);
        } else if (itemActions[selectedIndex] == helpItems) {
          GameEngine.startSingleFrame(22);
        } else if (itemActions[selectedIndex] == highScoreItems) {
          GameEngine.startSingleFrame(47);
        } else if (itemActions[selectedIndex] == backItems) {
          // Returns to the screen id most recently pushed, as by showOptions.
          GameDisplay.instance.switchTo(4,
              ((Integer) GameDisplay.history.pop()).intValue());
          GameDisplay.instance.runCommand(6);
          GameDisplay.redrawRequested = false;
        } else if (itemActions[selectedIndex] == aboutItems) {
          ChoiceList.open(4);
        } else if (itemActions[selectedIndex] == tutorialItems) {
          ChoiceList.open(5);
        } else if (itemActions[selectedIndex] == optionsItems) {
          OptionsMenu.open();
        } else if (itemActions[selectedIndex] == gotoMainItems) {
          // alternateMenu is cleared so showTitle picks titleItems.
          GameEngine.stopGame();
          GameDisplay.alternateMenu = false;
          MovingSprite.stopped = true;
          showTitle(true);
        } else if (itemActions[selectedIndex] == exitItems) {
          exitRequested = true;
          GameDisplay.instance.runCommand(99);
        } else if (itemActions[selectedIndex] == musicOffItems) {
          // Both music answers set soundOn and restartRequested, then show the title with item 0
          // preset.
          Music.soundOn = false;
          GameDisplay.restartRequested = true;
          showTitle(true);
        } else if (itemActions[selectedIndex] == musicOnItems) {
          Music.soundOn = true;
          GameDisplay.restartRequested = true;
          GameDisplay.instance.runCommand(10);
          showTitle(true);
        } else if (itemActions[selectedIndex] == gmgItems) {
          // GmgMenu.menuMode 1 launches the browser, 2 or 3 loads its items, and other values do
          // nothing.
          if (GmgMenu.menuMode == 1) {
            GmgMenu.launchBrowser();
          } else if (GmgMenu.menuMode == 2 || GmgMenu.menuMode == 3) {
            GmgMenu.loadItems();
          }
        }
      }

      break;
    }

  }

  public static void runAnimationLoop() throws InterruptedException {
    // The running flag stops a second caller from starting another loop; the loop ends when
    // exitRequested is set, as the exit item does.
    if (running) {
      return;
    }

    running = true;
    // The arrow pulse restarts from the edges each time the loop starts.
    scrollVelocity = initialScroll;
    scrollPos = 0;
    exitRequested = false;

    while (!exitRequested) {
      int direction;
      int step;

      // slide the carousel towards the target item
      if (GameDisplay.currentScreenId == GameDisplay.MENU
          && (targetIndex != selectedIndex || dragOffset != 0)) {
        // direction is the sign of the index distance left, or, once the index is reached, the
        // sign that brings dragOffset back to 0.
        direction = 1;

        if (targetIndex != selectedIndex) {
          direction = (targetIndex - selectedIndex)
              / Math.abs(targetIndex - selectedIndex);
        } else if (dragOffset != 0) {
          direction = -dragOffset / Math.abs(dragOffset);
        }

        // Each frame covers a scrollDivisor share of the pixel distance left, at least
        // minScrollStep: with pitch 80, one item to go and dragOffset 0, max(80 / 6, 4) = 13, then
        // (80 - 13) / 6 = 11.
        step = direction
            * Math.max(
                Math.abs(((targetIndex - selectedIndex) * (itemWidth + itemStep) - dragOffset)
                    / scrollDivisor),
                minScrollStep);
        dragOffset += step;

        // Whole pitches move into selectedIndex and the remainder stays in dragOffset; integer
        // division truncates toward zero, so negative offsets split the same way.
        if (Math.abs(dragOffset) >= Math.abs(itemWidth + itemStep)) {
          selectedIndex += dragOffset / (itemWidth + itemStep);
          dragOffset -= dragOffset / (itemWidth + itemStep) * (itemWidth + itemStep);

          // On arrival both indices are wrapped into range and the offset cleared.
          if (selectedIndex == targetIndex) {
            selectedIndex = ImageUtils.wrap(selectedIndex, itemLabels.length);
            targetIndex = selectedIndex;
            dragOffset = 0;
          }
        } else if (selectedIndex == targetIndex && dragOffset * direction > 0) {
          // While easing back to 0, a step that crosses zero leaves dragOffset with direction's
          // sign, so it is snapped to 0.
          dragOffset = 0;
        }
      }

      // GmgMenu.scrollOffset advances every frame, even off the menu, and restarts four lines
      // below -scrollRange / 2 after passing menuSpacing lines plus half the range.
      GmgMenu.scrollOffset += GmgMenu.menuLevel;

      if (GmgMenu.scrollOffset > Fonts.textFont.lineHeight * GmgMenu.menuSpacing + GmgMenu.scrollRange / 2) {
        GmgMenu.scrollOffset = -GmgMenu.scrollRange / 2 - Fonts.textFont.lineHeight * 4;
      }

      updateScroll();
      GameDisplay.instance.repaint();
      // frameDelay milliseconds per frame sets the animation rate.
      Thread.sleep(frameDelay);
    }

    // Both flags are cleared so the loop can be started again.
    running = false;
    exitRequested = false;
  }

  private static void updateScroll() {
    scrollPos += scrollVelocity;
    backgroundOffset += backgroundStep;

    // Velocity and backgroundStep flip together only after a move reaches or passes a bound, so
    // scrollPos can lie outside 0 to scrollLimit by up to one step.
    if (scrollPos <= 0 || scrollPos >= scrollLimit) {
      scrollVelocity = -scrollVelocity;
      backgroundStep = -backgroundStep;
    }
  }

  public static void rebuildItemLayout() {
    // A waiting preset replaces both indices and is consumed.
    if (pendingIndex >= 0) {
      selectedIndex = pendingIndex;
      targetIndex = pendingIndex;
      pendingIndex = -1;
    }

    itemLabels = new int[currentItems.length][];
    itemSubLabels = new int[currentItems.length][];

    for (int idx = 0; idx < currentItems.length; idx++) {
      int[][] lines;

      // Labels wrap to the width left between the arrows at their innermost: screen width less
      // twice scrollLimit, twice edgePadding, both half-arrows and 4 pixels. Only the first two
      // lines are kept; one line leaves the sub-label null.
      if ((lines = Fonts.textFont.layout(
          currentItems[idx],
          GameDisplay.instance.getWidth() - scrollLimit * 2 - edgePadding * 2 - GameDisplay.arrowImage.getWidth() - 4,
          Fonts.lineBreak,
          Fonts.wordBreak)).length == 1) {
        itemLabels[idx] = lines[0];
        itemSubLabels[idx] = null;
      } else {
        itemLabels[idx] = lines[0];
        itemSubLabels[idx] = lines[1];
      }
    }

    // The live fields change only here, after the labels exist, so painting and key handling see
    // one matching set.
    itemActions = currentItems;
    itemFrameOffsets = currentFrameOffsets;
    menuMode = screenState;
  }
}
