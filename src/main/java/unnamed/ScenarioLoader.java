/*
 * Builds the frames table from the scenario text resource. Each frame is one header line followed
 * by one label line per action, and the header sets the frame number, colour, layout, selectors
 * and numeric links. Frames are stored in a Vector indexed by frame number, and frameStates holds
 * one int per frame slot. Parse errors are passed to GameDisplay.showError, and parsing stops at
 * the first bad frame.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import main.Main;

public final class ScenarioLoader {
   /**
    * Indexed by frame number. Numbers skipped in the file leave null slots.
    */
   public static Vector frames = null;
   /**
    * Its length is fixed when it is created from frames.size(), by initStates or on the first
    * setFrameState.
    */
   public static int[] frameStates;

   public static Frame getFrame(int index) {
      return (Frame)frames.elementAt(index);
   }

   public static void initStates() {
      frameStates = new int[frames.size()];
   }

   public static void loadScenario() {
      parseScenario("/scenario.txt");
   }

   // Parses the scenario file and populates the frames Vector
   private static void parseScenario(String resourcePath) {
      // Open scenario file resource
      InputStream scenarioStream = Main.currentMidlet.getClass().getResourceAsStream(resourcePath);
      // showError is called both when the resource is missing and when the reader cannot be
      // created over it.
      if(scenarioStream == null) {
         GameDisplay.showError("Scenario file missing!");
         return;
      }

      LineReader reader;
      try {
         reader = new LineReader(scenarioStream);
      } catch(Throwable t) {
         GameDisplay.showError("Scenario file missing!");
         return;
      }

      frames = new Vector(100);
      String line = null;

      try {
         while(true) {
            // The loop has no exit condition of its own. It ends only through an exception, and
            // EOFException is treated as normal end of input.
            line = reader.readLine();
            // Skip empty lines
            if(line.length() == 0) continue;

            // Parse frame number: characters at index 1..3
            int frameNum = Integer.parseInt(line.substring(1, 4));
            // A repeated frame number stops parsing. Frames read before it stay in the Vector.
            if(frames.size() > frameNum && frames.elementAt(frameNum) != null) {
               GameDisplay.showError("Frame " + frameNum + " already exists!");
               return;
            }

            // Parse color and layout characters
            char colorChar = line.charAt(5);
            char layoutChar = line.charAt(6);

            // Label count and duration count from the header line
            int indexOffset = 10;
            // The count is the single digit at index 8, so one header can declare at most 9
            // actions before the layout adjustment.
            int actionCount = line.charAt(8) - 48;
            int frameCount = actionCount;

            // Number of images and durations depend on frame layout
            if(layoutChar == 'A') {
               // Layout 'A' adds two actions and doubles the link count. For example, digit 3
               // gives 5 actions and 10 links.
               actionCount += 2;
               frameCount = 2 * actionCount;
            } else if(layoutChar == 'C') {
               // Layout 'C' adds one link, and layout 'J' adds two links and one action.
               frameCount += 1;
            } else if(layoutChar == 'J') {
               frameCount++;
               frameCount++;
               actionCount++;
            }

            // Create Frame object
            Frame frame = new Frame(frameNum, colorChar, layoutChar, actionCount, frameCount);

            // Populate state codes
            for(int i = 0; i < actionCount * 2; i++) {
               // Two selector letters are read per action from index 10, with 'A' mapped to 0, 'B'
               // to 1 and so on.
               frame.selectors[i] = line.charAt(indexOffset + i) - 65;
            }

            // Populate durations (4 characters each)
            for(int i = 0; i < frameCount; i++) {
               // Each link is a 3-digit field with a 4-character stride starting right after the
               // selectors. With 2 actions, the fields start at 15, 19, 23 and so on.
               frame.links[i] = Integer.parseInt(
                  line.substring(actionCount * 2 + 11 + i * 4, actionCount * 2 + 11 + i * 4 + 3));
            }

            // Read following lines for each action to populate image glyph IDs
            for(int i = 0; i < actionCount; i++) {
               String labelLine = reader.readLine();
               int maxWidth;
               // Layout 'I' lines are one block of text, wrapped to the screen width minus 16
               // pixels.
               if(layoutChar == 'I') {
                  maxWidth = GameDisplay.instance.getWidth() - 16;
                  int[] codes = Fonts.textParser.parse(labelLine);
                  frame.frames[i] = Fonts.textFont.layout(codes, maxWidth,
                     Fonts.lineBreak, Fonts.wordBreak);
               } else {
                  int fullWidth = GameDisplay.instance.getWidth() - 16;
                  maxWidth = fullWidth;
                  // When these layouts have several actions, the upper text is narrowed to leave
                  // room for the arrow image. The lower text always uses the full width.
                  if(actionCount > 1 && (layoutChar == 'D' || layoutChar == 'C' || layoutChar == 'J' || layoutChar == 'V')
                     || actionCount > 3 && layoutChar == 'A') {
                     maxWidth = GameDisplay.instance.getWidth() - GameDisplay.arrowImage.getWidth() - 12;
                  }

                  // Two-line labels split by '#'
                  int[] topCodes = Fonts.textParser.parse(labelLine.substring(0, labelLine.indexOf(35)));
                  // A label line without '#' makes indexOf return -1 and throws
                  // StringIndexOutOfBoundsException, which is reported as a header error.
                  int[] bottomCodes = Fonts.textParser.parse(labelLine.substring(labelLine.indexOf(35) + 1));
                  frame.frames[i] = Fonts.textFont.layout(topCodes, maxWidth,
                     Fonts.lineBreak, Fonts.wordBreak);
                  frame.altFrames[i] = Fonts.textFont.layout(bottomCodes, fullWidth,
                     Fonts.lineBreak, Fonts.wordBreak);
               }
            }

            // Ensure frames Vector is large enough to store this frame number
            if(frames.size() < frameNum + 1) {
               // setSize pads with nulls so that setElementAt can place frames out of order.
               frames.setSize(frameNum + 1);
            }

            // Insert the frame into the collection
            frames.setElementAt(frame, frameNum);
         }
      } catch(EOFException eof) {
         // End of file reached
      } catch(NumberFormatException nfe) {
         // Each error message includes the line being parsed when the error happened.
         nfe.printStackTrace();
         GameDisplay.showError("Can't parse some numbers at\\" + line);
      } catch(StringIndexOutOfBoundsException oob) {
         oob.printStackTrace();
         GameDisplay.showError("Can't parse header at\\" + line);
      } catch(IOException ioe) {
         ioe.printStackTrace();
         GameDisplay.showError("Can't read frame at\\" + line);
      } catch(Exception e) {
         e.printStackTrace();
         GameDisplay.showError("Unknown error.\\" + e.getMessage());
      } finally {
         try {
            // Runs even after an early return for a duplicate frame, so the stream is always
            // closed.
            reader.close();
         } catch(IOException closeErr) {
            // Ignore close errors
         }
      }
   }

   public static void setFrameState(int i1, int i2) {
      // The array is created lazily here when initStates has not been called yet.
      if(frameStates == null) frameStates = new int[frames.size()];
      frameStates[i1] = i2;
   }

   public static int frameCount() {
      return frames.size();
   }
}
