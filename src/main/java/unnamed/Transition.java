/*
 * Draws an opening band effect. The back buffer is painted first, then a horizontal band
 * 2*transitionSize high, centred vertically, filled with the overlay image or overlayColor, and
 * drawBorders adds lines at its edges. fadeIn grows transitionSize to fadeTarget and fadeOut
 * shrinks it to 0, repainting and sleeping frameDelay between steps.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Transition
{
    public static int transitionSize =0;
    public static int bandSize =0;
    public static int fadeRate =-1;
    public static int fadeTarget =-1;
    public static boolean overlayActive =false;

    
    public static boolean drawOverlay(Graphics g)           // Draw fade effect on top of the main image
    {
        if (GameDisplay.backBuffer !=null)
            g.drawImage(GameDisplay.backBuffer, GameDisplay.instance.getWidth() /2, GameDisplay.instance.getHeight() /2, 3);
        
        // Returns false with no band when the size is 0, so callers can tell nothing was overlaid.
        if (transitionSize <=0) return false;

        g.setColor(MenuScreen.borderColor);
        bandSize =transitionSize;

        // --------------- Gray area cropping the image goes here ----------------
        
        int y1 =GameDisplay.instance.getHeight() /2 -bandSize, y2 =GameDisplay.instance.getHeight() /2 +bandSize;

        // The clip keeps the overlay inside the band. drawBorders resets it to the full screen.
        g.setClip(0, y1, GameDisplay.instance.getWidth (), 2*bandSize);

        if (GameDisplay.overlayImage !=null)
            g.drawImage(GameDisplay.overlayImage, GameDisplay.instance.getWidth () /2, GameDisplay.instance.getHeight () /2, 3);
        else
        {
            g.setColor(Theme.overlayColor);
            g.fillRect(0, y1, GameDisplay.instance.getWidth (),y2);
            g.setColor(Theme.mainColor);
        }

        return true;
    }


    public static void drawBorders(Graphics g)
    {
        g.setClip(0, 0, GameDisplay.instance.getWidth() , GameDisplay.instance.getHeight ());
        g.setColor(0x00000000);

        int y1 =GameDisplay.instance.getHeight() /2 -bandSize, y2 =GameDisplay.instance.getHeight() /2 +bandSize;
        g.drawLine(0,y1,GameDisplay.instance.getWidth (),y1);
        g.drawLine(0,y2-1,GameDisplay.instance.getWidth (),y2-1);
    }


    public static void fadeIn() throws InterruptedException
    {
        while (transitionSize <fadeTarget)
        {
            // Each step is fadeTarget/openingSpeed, but at least openingMinSpeed. With a target of
            // 100, speed 10 and minimum 4, that is 10 px per frame for 10 frames; the min clamp
            // prevents overshooting the target.
            fadeRate =Math.max(fadeTarget /MenuScreen.openingSpeed, MenuScreen.openingMinSpeed);
            transitionSize +=fadeRate;
            transitionSize =Math.min(transitionSize,fadeTarget);

            GameDisplay.instance.repaint();
            Thread.sleep(MenuScreen.frameDelay);
        }
    }



    public static void fadeOut() throws InterruptedException
    {
        // Reuses the step size from fadeIn divided by closingSpeed, so 10 with a closing speed of
        // 2 shrinks the band by 5 per frame.
        if (fadeTarget <0) fadeTarget =transitionSize;
        while (transitionSize >0)
        {
            int fadeRate =Transition.fadeRate /MenuScreen.closingSpeed;
            transitionSize -=fadeRate;
            transitionSize =Math.max(transitionSize,0);

            GameDisplay.instance.repaint();
            Thread.sleep(MenuScreen.frameDelay);
        }
    }
}
