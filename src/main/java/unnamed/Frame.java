package unnamed;

/**
 * One frame of the scenario: its illustration, its texts with their answers,
 * the voice selectors of both and the links to the next frames.
 */
public final class Frame {
   public int id;
   public int imageId;
   public int type;
   public int frameCount;
   public int linkCount;
   public int[] links;
   public int[] selectors;
   public int[][][] frames;
   public int[][][] altFrames;

   public Frame(int id, int imageId, int type, int texts, int links) {
      this.id = id;
      this.imageId = imageId;
      this.type = type;
      this.frameCount = texts;
      this.linkCount = links;
      this.links = new int[links];
      this.selectors = new int[2 * texts];
      this.frames = new int[texts][][];
      this.altFrames = new int[texts][][];
   }
}
