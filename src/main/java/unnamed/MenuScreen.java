package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen {
  public static int verticalOffset;
  public static int totalItems;
  public static int labelOffset;
  public static int topPadding;
  public static int frameDelay;
  public static int pageCount;
  public static int spare1;
  public static int spare2;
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
  public static int[] mainMenuItems;
  public static int[] exitItems;
  public static int[] backItems;
  public static int[] creditsItems;
  public static int[] newGameItems;
  public static int[] settingsItems;
  public static int[] helpItems;
  public static int[] highScoreItems;
  public static int[] hardItems;
  public static int[] easyItems;
  private static int menuMode = 0;
  private static int screenState = 0;
  public static int selectedIndex = 0;
  public static int targetIndex = 0;
  private static int pendingIndex = -1;
  private static int[][] itemLabels = null;
  private static int[][] itemActions = null;
  private static int[][] itemSubLabels = null;
  private static int[] itemFrameOffsets = null;
  private static int[][] currentItems = null;
  private static int[] currentFrameOffsets = null;
  public static boolean running = false;
  public static boolean exitRequested = false;
  private static int itemStep;
  private static int dragOffset = 0;
  public static int scrollPos = 0;
  public static int scrollVelocity;
  public static int backgroundColor = 2105376;
  public static int dimColor = 1052688;
  public static int backgroundOffset;
  private static int backgroundStep;
  public static int noSelection;
  public static int[][] titleItems;
  public static int[] titleOffsets;
  public static int[][] alternateItems;
  public static int[] alternateOffsets;
  public static int[][] optionItems;
  public static int[] optionOffsets;
  public static int[][] levelItems;
  public static int[] levelOffsets;
  public static int[] soundItems;

  static {
    noSelection = -1;
    visibleCount = 3;
    scrollDivisor = 6;
    minScrollStep = 4;
    edgePadding = 3;
    backgroundOffset = backgroundColor;
    backgroundStep = dimColor;
  }

  public static void showTitle(boolean resetIndex) {
    Game.busy = true;

    if (Splash.splashImage != null) {
      Game.titleImage = Splash.splashImage;
      Splash.splashImage = null;
    } else {
      Game.titleImage = Util.loadImage("/title.png");
    }

    screenState = 1;

    if (Game.alternateMenu) {
      currentItems = alternateItems;
      currentFrameOffsets = alternateOffsets;
    } else {
      currentItems = titleItems;
      currentFrameOffsets = titleOffsets;
    }

    itemStep = (Game.canvas.getWidth() - itemWidth * visibleCount) / visibleCount;

    if (resetIndex) {
      pendingIndex = 0;
    }

    Game.canvas.changeState(4, 3);
    Game.busy = false;
  }

  public static void showOptions(boolean resetIndex) {
    Game.history.addElement(new Integer(Game.currentScreen));

    if (resetIndex) {
      pendingIndex = 0;
    }

    screenState = 2;
    currentItems = optionItems;
    currentFrameOffsets = optionOffsets;
    GameControl.optionsOpened = true;
    Game.canvas.changeState(4, 3);
  }

  public static void showLevelSelect() {
    if (Settings.soundOn) {
      pendingIndex = 1;
    } else {
      pendingIndex = 0;
    }

    screenState = 3;
    currentItems = levelItems;
    currentFrameOffsets = levelOffsets;
    itemStep = (Game.canvas.getWidth() - Game.itemImage.getHeight() * visibleCount) / visibleCount;
    Game.canvas.changeState(4, 3);
  }

  public static void refreshLevelSelect() {
    showLevelSelect();
  }

  public static void paintCarousel(Graphics graphics) {
    if (!Overlay.drawOverlay(graphics)) {
      return;
    }

    int leftX = Game.canvas.getWidth() / 2 - itemWidth / 2;
    int centerY = Game.canvas.getHeight() / 2 - verticalOffset + topPadding;
    int dragOff = dragOffset;
    int col;

    if (menuMode != 3) {
      for (col = -(visibleCount / 2 + 1); col <= visibleCount / 2 + 1; col++) {
        int itemX = leftX + col * (itemWidth + itemStep) - dragOff + (itemWidth - focusedWidth) / 2;
        int fullWidthY = centerY + (Game.itemImage.getHeight() - Game.smallItemImage.getHeight()) / 2;
        int centerX;

        // items near the middle are drawn large, the others small
        if ((centerX = itemX + focusedWidth / 2) > Game.canvas.getWidth() / 2 - 6 * itemWidth / 10
            && centerX < Game.canvas.getWidth() / 2 + 6 * itemWidth / 10) {
          Util.drawRegion(graphics, Game.itemImage, leftX + col * (itemWidth + itemStep) - dragOff, centerY,
              itemWidth, Game.itemImage.getHeight(),
              itemFrameOffsets[Util.wrap(col + selectedIndex, itemLabels.length)] * itemWidth,
              0);
        } else {
          Util.drawRegion(graphics, Game.smallItemImage, itemX, fullWidthY, focusedWidth, Game.smallItemImage.getHeight(),
              itemFrameOffsets[Util.wrap(col + selectedIndex, itemLabels.length)] * focusedWidth,
              0);
        }
      }
    } else {
      Util.drawRegion(graphics, Game.itemImage, leftX - dragOff, centerY, itemWidth, Game.itemImage.getHeight(),
          itemFrameOffsets[Util.wrap(selectedIndex, itemLabels.length)] * itemWidth, 0);
    }

    graphics.drawRect(leftX - 4, centerY - 4, itemWidth + 7, Game.itemImage.getHeight() + 7);
    graphics.drawRect(leftX - 3, centerY - 3, itemWidth + 5, Game.itemImage.getHeight() + 5);

    centerY = Game.canvas.getHeight() / 2 + verticalOffset - labelOffset;
    col = graphics.getColor();
    graphics.setColor(Colors.labelColor);

    if (itemSubLabels[Util.wrap(targetIndex, itemLabels.length)] != null
        && itemSubLabels[Util.wrap(targetIndex, itemLabels.length)].length != 0) {
      Fonts.menuFont.drawLine(graphics, itemLabels[Util.wrap(targetIndex, itemLabels.length)], Game.canvas.getWidth() / 2,
          centerY - Fonts.menuFont.lineHeight / 2, 33);
      Fonts.menuFont.drawLine(graphics, itemSubLabels[Util.wrap(targetIndex, itemLabels.length)], Game.canvas.getWidth() / 2,
          centerY + Fonts.menuFont.lineHeight / 2, 33);
    } else {
      Fonts.menuFont.drawLine(graphics, itemLabels[Util.wrap(targetIndex, itemLabels.length)], Game.canvas.getWidth() / 2,
          centerY, 33);
    }

    graphics.setColor(col);
    centerY -= Fonts.menuFont.lineHeight / 2 + Game.arrowImage.getHeight() / 4;
    Util.drawRegion(graphics, Game.arrowImage, 0 + edgePadding + scrollPos, centerY, Game.arrowImage.getWidth() / 2,
        Game.arrowImage.getHeight() / 2, 0, 0);
    Util.drawRegion(graphics, Game.arrowImage, Game.canvas.getWidth() - edgePadding - scrollPos - Game.arrowImage.getWidth() / 2,
        centerY, Game.arrowImage.getWidth() / 2, Game.arrowImage.getHeight() / 2, Game.arrowImage.getWidth() / 2, 0);
    Overlay.drawBorders(graphics);
  }

  public static void handleKey(int keyCode) {
    if (Overlay.overlayActive) {
      return;
    }

    if (Math.abs(selectedIndex - targetIndex) >= itemLabels.length) {
      return;
    }

    switch (Game.canvas.getGameAction(keyCode)) {
    case 2:
      if (menuMode == 3) {
        selectedIndex--;
        targetIndex = selectedIndex;
      } else {
        targetIndex--;
      }
      break;
    case 5:
      if (menuMode == 3) {
        selectedIndex++;
        targetIndex = selectedIndex;
      } else {
        targetIndex++;
      }
      break;
    case 8:
      if (selectedIndex == targetIndex) {
        selectedIndex = Util.wrap(selectedIndex, itemLabels.length);
        targetIndex = selectedIndex;

        if (itemActions[selectedIndex] == startItems) {
          GameControl.startGame(true);
        } else if (itemActions[selectedIndex] == settingsItems) {
          GameControl.openPage(GameControl.returnFrame);
        } else if (itemActions[selectedIndex] == helpItems) {
          GameControl.openPage(22);
        } else if (itemActions[selectedIndex] == highScoreItems) {
          GameControl.openPage(47);
        } else if (itemActions[selectedIndex] == backItems) {
          Game.canvas.changeState(4,
              ((Integer) Game.history.pop()).intValue());
          Game.canvas.queueEvent(6);
          Game.repaintRequested = false;
        } else if (itemActions[selectedIndex] == mainMenuItems) {
          Popup.show(4);
        } else if (itemActions[selectedIndex] == tutorialItems) {
          Popup.show(5);
        } else if (itemActions[selectedIndex] == creditsItems) {
          Credits.show();
        } else if (itemActions[selectedIndex] == newGameItems) {
          GameControl.reset();
          Game.alternateMenu = false;
          Gameplay.stopped = true;
          showTitle(true);
        } else if (itemActions[selectedIndex] == exitItems) {
          exitRequested = true;
          Game.canvas.queueEvent(99);
        } else if (itemActions[selectedIndex] == easyItems) {
          Settings.soundOn = false;
          Game.restartRequested = true;
          showTitle(true);
        } else if (itemActions[selectedIndex] == hardItems) {
          Settings.soundOn = true;
          Game.restartRequested = true;
          Game.canvas.queueEvent(10);
          showTitle(true);
        } else if (itemActions[selectedIndex] == soundItems) {
          if (Ticker.menuMode == 1) {
            Ticker.start();
          } else if (Ticker.menuMode == 2 || Ticker.menuMode == 3) {
            Ticker.stop();
          }
        }
      }

      break;
    }

  }

  public static void runAnimationLoop() throws InterruptedException {
    if (running) {
      return;
    }

    running = true;
    scrollVelocity = initialScroll;
    scrollPos = 0;
    exitRequested = false;

    while (!exitRequested) {
      int direction;
      int step;

      // slide the carousel towards the target item
      if (Game.currentScreen == 3
          && (targetIndex != selectedIndex || dragOffset != 0)) {
        direction = 1;

        if (targetIndex != selectedIndex) {
          direction = (targetIndex - selectedIndex)
              / Math.abs(targetIndex - selectedIndex);
        } else if (dragOffset != 0) {
          direction = -dragOffset / Math.abs(dragOffset);
        }

        step = direction
            * Math.max(
                Math.abs(((targetIndex - selectedIndex) * (itemWidth + itemStep) - dragOffset)
                    / scrollDivisor),
                minScrollStep);
        dragOffset += step;

        if (Math.abs(dragOffset) >= Math.abs(itemWidth + itemStep)) {
          selectedIndex += dragOffset / (itemWidth + itemStep);
          dragOffset -= dragOffset / (itemWidth + itemStep) * (itemWidth + itemStep);

          if (selectedIndex == targetIndex) {
            selectedIndex = Util.wrap(selectedIndex, itemLabels.length);
            targetIndex = selectedIndex;
            dragOffset = 0;
          }
        } else if (selectedIndex == targetIndex && dragOffset * direction > 0) {
          dragOffset = 0;
        }
      }

      Ticker.scrollOffset += Ticker.menuLevel;

      if (Ticker.scrollOffset > Fonts.tickerFont.lineHeight * Ticker.menuSpacing + Ticker.scrollRange / 2) {
        Ticker.scrollOffset = -Ticker.scrollRange / 2 - Fonts.tickerFont.lineHeight * 4;
      }

      updateScroll();
      Game.canvas.repaint();
      Thread.sleep(frameDelay);
    }

    running = false;
    exitRequested = false;
  }

  private static void updateScroll() {
    scrollPos += scrollVelocity;
    backgroundOffset += backgroundStep;

    if (scrollPos <= 0 || scrollPos >= scrollLimit) {
      scrollVelocity = -scrollVelocity;
      backgroundStep = -backgroundStep;
    }
  }

  public static void rebuildItemLayout() {
    if (pendingIndex >= 0) {
      selectedIndex = pendingIndex;
      targetIndex = pendingIndex;
      pendingIndex = -1;
    }

    itemLabels = new int[currentItems.length][];
    itemSubLabels = new int[currentItems.length][];

    for (int idx = 0; idx < currentItems.length; idx++) {
      int[][] lines;

      if ((lines = Fonts.menuFont.wrap(
          currentItems[idx],
          Game.canvas.getWidth() - scrollLimit * 2 - edgePadding * 2 - Game.arrowImage.getWidth() - 4,
          Fonts.lineBreak,
          Fonts.wordBreak)).length == 1) {
        itemLabels[idx] = lines[0];
        itemSubLabels[idx] = null;
      } else {
        itemLabels[idx] = lines[0];
        itemSubLabels[idx] = lines[1];
      }
    }

    itemActions = currentItems;
    itemFrameOffsets = currentFrameOffsets;
    menuMode = screenState;
  }
}
