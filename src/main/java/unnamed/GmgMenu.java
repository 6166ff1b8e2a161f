/*
 * Shows a browsable screen of promotional items that the MIDlet's GMG-* application properties
 * describe, and adds an entry for it to the title menus. readFlags must run before readMenuMode,
 * which acts only when GMG-Show-At-Menu was "true". LangLoader.applyConstants must already have
 * filled MenuScreen.titleItems, alternateItems and gmgItems. loadItems fills the parallel image,
 * description, line and URL arrays indexed by currentItem, which paint and handleKey then read,
 * while updateScroll sizes the description for the shown item. URLs are opened through
 * platformRequest on a separate thread, either per item or from linkUrl in Link mode.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Main;

/**
 * GMG menu: configured by the MIDlet's GMG-* application properties, shows the
 * GMG item images with their descriptions and opens their URLs.
 */
public final class GmgMenu {


    /**
     * flag if is to use at Main Menu
     */
    private static boolean showAtMenu = false;


    /**
     * flag if is to use at startup inside game
     */
    public static boolean showAtStartup = false;


    /**
     * don't show startup logo if GMG at startup
     */
    public static boolean disableLogo = false;


    /**
     * disabled GMG buttons at startup
     */
    private static boolean disableButtons = false;


    /**
     * to distinct different GMG type
     */
    public static int menuMode = 0;


    /**
     * URL to link if "Link" mode
     */
    private static String linkUrl = null;


    /**
     * count of loaded GMG images, afterwards index of the shown item
     */
    private static int currentItem = 0;


    /**
     * GMG main images array
     */
    private static Image[] gmgImages = null;


    /**
     * GMG buttons image (back and link halves)
     */
    private static Image badgeImage = null;


    /**
     * GMG item descriptions
     */
    private static String[] itemDescs = null;


    /**
     * laid-out description lines per GMG item
     */
    private static int[][][] itemLines = null;


    /**
     * URLs
     */
    private static String[] itemUrls = null;


    /**
     * description lines that fit into the text area
     */
    private static int visibleLines = 0;


    /**
     * scroll range of the description (pixels)
     */
    public static int scrollRange = 0;


    /**
     * scroll position of the description (pixels)
     */
    public static int scrollOffset = 0;


    public static int menuLevel = 1;


    public static int menuSpacing = 4;


    /**
     * adds the GMG entry to the main menus and reads the GMG mode
     */
    public static void readMenuMode() {

        // at Main Menu switch
        if (showAtMenu) {
            // content items
            int newTitleItems[][] = new int[MenuScreen.titleItems.length + 1][];
            // Both rebuilt lists are one entry longer. Every entry but the last is copied, the GMG
            // entry with offset 9 goes second to last, and the old last entry moves to the end.
            // For example, five title entries with offsets {0, 3, 1, 2, 5} become six with offsets
            // {0, 3, 1, 2, 9, 5}. Calling this a second time would insert a second GMG entry.
            int newTitleOffsets[] = new int[MenuScreen.titleItems.length + 1];
            for (int i = 0; i < MenuScreen.titleItems.length - 1; i++) {
                newTitleItems[i] = MenuScreen.titleItems[i];
                newTitleOffsets[i] = MenuScreen.titleOffsets[i];
            }
            newTitleItems[newTitleItems.length - 2] = MenuScreen.gmgItems;
            newTitleOffsets[newTitleOffsets.length - 2] = 9;
            newTitleItems[newTitleItems.length - 1] = MenuScreen.titleItems[MenuScreen.titleItems.length - 1];
            newTitleOffsets[newTitleOffsets.length - 1] = MenuScreen.titleOffsets[MenuScreen.titleOffsets.length - 1];
            MenuScreen.titleItems = newTitleItems;
            MenuScreen.titleOffsets = newTitleOffsets;

            // The alternate list gets the same insertion, so offsets {6, 0, 3, 1, 2, 5} become {6,
            // 0, 3, 1, 2, 9, 5}.
            newTitleItems = new int[MenuScreen.alternateItems.length + 1][];
            newTitleOffsets = new int[MenuScreen.alternateItems.length + 1];
            for (int i = 0; i < MenuScreen.alternateItems.length - 1; i++) {
                newTitleItems[i] = MenuScreen.alternateItems[i];
                newTitleOffsets[i] = MenuScreen.alternateOffsets[i];
            }
            newTitleItems[newTitleItems.length - 2] = MenuScreen.gmgItems;
            newTitleOffsets[newTitleOffsets.length - 2] = 9;
            newTitleItems[newTitleItems.length - 1] = MenuScreen.alternateItems[MenuScreen.alternateItems.length - 1];
            newTitleOffsets[newTitleOffsets.length - 1] = MenuScreen.alternateOffsets[MenuScreen.alternateOffsets.length - 1];
            MenuScreen.alternateItems = newTitleItems;
            MenuScreen.alternateOffsets = newTitleOffsets;


            // menu mode
            String modeStr = Main.currentMidlet.getAppProperty("GMG-Menu-Mode");

            // Only the exact, case-sensitive values Link, Image and Full select modes 1 to 3; a
            // missing property or any other text leaves mode 0.
            if (modeStr != null) {
                if (modeStr.equals("Link")) {
                    menuMode = 1;
                } else if (modeStr.equals("Image")) {
                    menuMode = 2;
                } else if (modeStr.equals("Full")) {
                    menuMode = 3;
                } else {
                    menuMode = 0;
                }
            } else {
                menuMode = 0;
            }


            // error
            if (menuMode == 0) {
                // The menu entries were already inserted above, so they stay in place even when
                // the mode is rejected here.
                GameDisplay.showError("GMG-Menu-Mode error.\\Unknown mode: " + modeStr);
                return;
            }

            // link mode: URL
            if (menuMode == 1) {
                String url = Main.currentMidlet.getAppProperty("GMG-Link-URL");

                if ((url == null) || (!url.startsWith("http://"))) {
                    GameDisplay.showError("GMG-Link-URL error.\\Empty or incorect URL.\\" + url);
                    return;
                }

                linkUrl = url;
            }
        }
    }


    /**
     * reads the GMG flags from the application properties
     */
    public static void readFlags() {
        // at Menu
        String menuStr = Main.currentMidlet.getAppProperty("GMG-Show-At-Menu");
        // Each flag is set only by the exact value "true", and nothing here resets it to false, so
        // repeated calls can only turn flags on.
        if (menuStr != null && menuStr.equals("true")) {
            showAtMenu = true;
        }

        // show at startup
        String startupStr = Main.currentMidlet.getAppProperty("GMG-Show-At-Startup");
        if (startupStr != null && startupStr.equals("true")) {
            showAtStartup = true;
        }

        // disabled logo
        String disableLogoStr = Main.currentMidlet.getAppProperty("GMG-Disable-Logo");
        if (disableLogoStr != null && disableLogoStr.equals("true")) {
            disableLogo = true;
        }

        // disabled buttons
        String disableButtonsStr = Main.currentMidlet.getAppProperty("GMG-Disable-Buttons");
        if (disableButtonsStr != null && disableButtonsStr.equals("true")) {
            disableButtons = true;
        }
    }


    /**
     * frees the GMG images
     */
    public static void release() {

        // Dropping the references lets System.gc reclaim the images. paint dereferences both
        // fields, so loadItems has to run again before the screen is painted.
        badgeImage = null;

        if (gmgImages != null) {

            for (int i = 0; i < gmgImages.length; i++) {
                gmgImages[i] = null;
            }

            gmgImages = null;
        }

        System.gc();
    }


    /**
     * loads the GMG images and item data and shows the GMG menu
     */
    public static void loadItems() {

        // progress
        LoadingScreen.progress = 0;

        // load images
        currentItem = 0;
        // Images are probed as /gmg_1.png, /gmg_2.png and so on until one fails to load, with
        // currentItem counting the hits. The array holds five, so storing a sixth throws, and the
        // catch below treats that like the end of the list; at most five items are kept.
        gmgImages = new Image[5];
        boolean done = false;

        while (done == false) {
            try {

                if (ImageUtils.loadImage("/gmg_" + (currentItem + 1) + ".png") != null) {
                    gmgImages[currentItem] = ImageUtils.loadImage("/gmg_" + (currentItem + 1) + ".png");
                    currentItem++;

                } else {
                    done = true;
                }

            } catch (Throwable e) {
                System.out.println("catched: " + (currentItem));
                done = true;
            }
        }

        // Without images the method returns before the item arrays are built and before the screen
        // switch.
        if (currentItem == 0) {
            GameDisplay.showError("GMG Error.\\No GMG images.");
            return;
        }


        // load arrows
        if (GameDisplay.arrowImage == null) {
            // The arrow image is shared through GameDisplay and is loaded here only if it was not
            // loaded before.
            GameDisplay.arrowImage = ImageUtils.loadImage("/arrows.png");
        }


        // load badges images
        badgeImage = ImageUtils.loadImage("/gmgi.png");


        //
        // GMG rest data
        //
        GameDisplay.instance.runCommand(5);

        // load data
        itemDescs = new String[currentItem];
        itemLines = new int[currentItem][][];
        itemUrls = new String[currentItem];

        // Item data comes from GMG-Item-N-Desc and GMG-Item-N-URL, with N counting from 1 to match
        // the image numbers. A missing description becomes a single space so the parser gets text.
        // A missing URL stays null, which hides the link button and disables the link key. Each
        // description is laid out to the screen width minus one and a half badge widths: a
        // 240-pixel screen with a 40-pixel badge image gives 240 - (3 * 40) / 2 = 180 pixels.
        for (int i = 0; i < currentItem; i++) {
            // data
            itemDescs[i] = Main.currentMidlet.getAppProperty("GMG-Item-" + (i + 1) + "-Desc");
            itemUrls[i] = Main.currentMidlet.getAppProperty("GMG-Item-" + (i + 1) + "-URL");

            // default null
            if (itemDescs[i] == null) {
                itemDescs[i] = " ";
            }

            // layout / parse the text to make lines
            itemLines[i] = Fonts.textFont.layout(Fonts.textParser.parse(itemDescs[i]), (GameDisplay.instance.getWidth() - (3 * badgeImage.getWidth()) / 2), Fonts.lineBreak, Fonts.wordBreak);
        }

        // From here currentItem is the index of the shown item rather than the image count; the
        // count now lives in the array lengths.
        currentItem = 0;

        // loading done
        LoadingScreen.progress = 100;


        //
        // remember the previous screen for going back
        //
        if (GameDisplay.previousScreen > 0) {
            // Screen ids above zero are pushed so that FIRE in handleKey can pop them and return
            // there; with nothing pushed, FIRE goes to the music question instead.
            GameDisplay.history.addElement(new Integer(GameDisplay.previousScreen));
        }

        // This must follow the reset to item 0 and the layout loop, since it reads both for the
        // current item.
        updateScroll();

        // set state
        GameDisplay.instance.switchTo(4, GameDisplay.GMG);
    }


    /**
     * menu
     */
    private static void updateScroll() {
        // The description area is three quarters of the height left below the image, the same
        // height paint uses for its clip. For a 320-pixel screen, a 160-pixel image and 15-pixel
        // lines, that is 3 * 160 / 4 = 120 pixels, or 8 whole lines.
        visibleLines = (3 * (GameDisplay.instance.getHeight() - gmgImages[currentItem].getHeight())) / 4;
        visibleLines /= Fonts.textFont.lineHeight;

        // Only lines beyond the visible count add range. With 12 lines and 8 visible, the range is
        // 4 * 15 = 60 pixels; a text that fits gives 0.
        scrollRange = Math.max(itemLines[currentItem].length - visibleLines, 0) * Fonts.textFont.lineHeight;

        // The start offset lies half the range plus four lines below zero. With a 60-pixel range
        // and 15-pixel lines it is -30 - 60 = -90, and because paint subtracts it, the text is
        // pushed that far down.
        scrollOffset = -scrollRange / 2 - Fonts.textFont.lineHeight * 4;
    }


    /**
     * do paint
     *
     * @param g
     */
    public static void paint(Graphics g) {

        // Nothing is drawn while Transition.drawOverlay returns false.
        if (Transition.drawOverlay(g) == false) {
            return;
        }

        // image
        g.drawImage(gmgImages[currentItem], GameDisplay.instance.getWidth() / 2, GameDisplay.instance.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

        // arrow
        if (itemDescs.length > 1) {
            // The two calls draw different halves of the arrow image, one near each side edge,
            // pulled inward by MenuScreen.scrollPos. They appear only when there is more than one
            // item to browse.
            ImageUtils.drawRegion(g, GameDisplay.arrowImage,
                    0 + MenuScreen.edgePadding + MenuScreen.scrollPos,
                    GameDisplay.instance.getHeight() / 2 - Fonts.textFont.lineHeight,
                    GameDisplay.arrowImage.getWidth() / 2,
                    GameDisplay.arrowImage.getHeight() / 2,
                    0,
                    0);

            ImageUtils.drawRegion(g, GameDisplay.arrowImage,
                    GameDisplay.instance.getWidth() - MenuScreen.edgePadding - MenuScreen.scrollPos - GameDisplay.arrowImage.getWidth() / 2,
                    GameDisplay.instance.getHeight() / 2 - Fonts.textFont.lineHeight,
                    GameDisplay.arrowImage.getWidth() / 2,
                    GameDisplay.arrowImage.getHeight() / 2,
                    GameDisplay.arrowImage.getWidth() / 2,
                    0);
        }

        // buttons
        if (disableButtons == false) {

            // back button
            ImageUtils.drawRegion(g, badgeImage,
                    2,
                    GameDisplay.instance.getHeight() - badgeImage.getHeight() - 2,
                    badgeImage.getWidth() / 2,
                    badgeImage.getHeight(),
                    0,
                    0);

            // link button
            if (itemUrls[currentItem] != null && itemUrls[currentItem].equals("") == false) {
                // The second half of the badge image is the link button. It is drawn at the bottom
                // right only for an item with a non-empty URL, the same test handleKey applies
                // before opening it.
                ImageUtils.drawRegion(g, badgeImage,
                        GameDisplay.instance.getWidth() - (badgeImage.getWidth() / 2) - 2,
                        GameDisplay.instance.getHeight() - badgeImage.getHeight() - 2,
                        badgeImage.getWidth() / 2,
                        badgeImage.getHeight(),
                        badgeImage.getWidth() / 2,
                        0);
            }
        }

        // text description at cliprect - must be done manually
        g.clipRect(badgeImage.getWidth() / 2 + 4,
                ((GameDisplay.instance.getHeight() - gmgImages[currentItem].getHeight()) / 4) + (gmgImages[currentItem].getHeight()),
                GameDisplay.instance.getWidth() - 2 * (badgeImage.getWidth() / 2 + 4),
                (3 * (GameDisplay.instance.getHeight() - gmgImages[currentItem].getHeight())) / 4);

        // the description ticks up through the text area
        g.setColor(Theme.highlightColor);
        // The text is clipped to a band between the button columns. The band starts a quarter of
        // the free space below the image plus the image height and runs to the bottom of the
        // screen, so with the numbers above it spans y 200 to 320. The first line is drawn at that
        // top minus half the scroll range minus scrollOffset. The start offset of -90 therefore
        // puts it at 200 - 30 + 90 = 260, and raising scrollOffset lifts the text.
        ImageUtils.drawLines(g, itemLines[currentItem], GameDisplay.instance.getWidth() / 2,
                ((GameDisplay.instance.getHeight() - gmgImages[currentItem].getHeight()) / 4) + gmgImages[currentItem].getHeight() - scrollRange / 2 - scrollOffset,
                Fonts.textFont, false, 0);

        // Borders are drawn last so they stay on top of the item.
        Transition.drawBorders(g);
    }


    /**
     * do handle key
     *
     * @param key
     */
    public static void handleKey(int key) {

        // The link action fires for raw key code -7 or a game action of -7, and only when the
        // shown item has a non-empty URL.
        if ((key == -7 || GameDisplay.instance.getGameAction(key) == -7) && itemUrls[currentItem] != null && itemUrls[currentItem].equals("") == false) {

            // open the item URL, where it has one, on its own thread
            Thread th;
            (th = new Thread() {


                public final void run() {

                    try {
                        // The URL is read through the getters when the thread runs, so it belongs
                        // to the item shown at that moment. After the request the MIDlet ends
                        // itself. A SecurityException is ignored and the game keeps running.
                        Main.currentMidlet.platformRequest(getItemUrls()[getCurrentItem()]);
                        Main.currentMidlet.notifyDestroyed();
                    } catch (SecurityException e) {
                    } catch (Throwable e) {
                        GameDisplay.showError("Error launching WAP browser.\\ \\" + e.getMessage() + "\\" + e.toString());
                    }
                }
            }).start();
        }

        // fire: go back to the previous screen
        if (GameDisplay.instance.getGameAction(key) == Canvas.FIRE) {

            // An empty history means loadItems recorded no screen, so control goes to the music
            // question with the splash image as the last screen. Otherwise the most recent screen
            // id is popped and switched to.
            if (GameDisplay.history.empty()) {
                GameDisplay.lastScreen = LoadingScreen.splashImage;
                MenuScreen.showMusicQuestion();
            } else {
                GameDisplay.instance.switchTo(4, ((Integer) GameDisplay.history.pop()).intValue());
            }
        }

        // previous item
        if (GameDisplay.instance.getGameAction(key) == Canvas.LEFT) {
            // Left and right wrap around the item list: with three items, left from 0 goes to 2
            // and right from 2 goes to 0. Each change resizes the scroll for the new item before
            // repainting.
            currentItem--;

            if (currentItem < 0) {
                currentItem = itemDescs.length - 1;
            }

            updateScroll();
            GameDisplay.instance.repaint();
        } else // next item
        if (GameDisplay.instance.getGameAction(key) == Canvas.RIGHT) {
            currentItem++;

            if (currentItem > itemDescs.length - 1) {
                currentItem = 0;
            }

            updateScroll();
            GameDisplay.instance.repaint();
        }
    }


    /**
     * do launch <b>link</b> browser
     */
    public static void launchBrowser() {

        // Opens the linkUrl set in Link mode on its own thread, so the caller does not wait for
        // the request. Unlike the item link in handleKey, the MIDlet keeps running afterwards.
        final Thread th = new Thread() {


            public final void run() {

                try {
                    Main.currentMidlet.platformRequest(getLinkUrl());

                } catch (SecurityException e) {
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                    GameDisplay.showError("ConnectionNotFoundException\\" + e.getMessage());
                } catch (Throwable e) {
                    e.printStackTrace();
                    GameDisplay.showError(e.getMessage());
                }
            }
        };

        th.start();
    }


    /**
     * GETTER
     */
    public static String[] getItemUrls() {
        // Returns the live array itself, which the link thread in handleKey indexes with
        // getCurrentItem.
        return itemUrls;
    }


    /**
     * GETTER
     */
    public static int getCurrentItem() {
        return currentItem;
    }


    /**
     * GETTER
     */
    public static String getLinkUrl() {
        return linkUrl;
    }
}
