/*
 * Reads one line as bytes up to '\n', drops every '\r' and decodes the bytes as UTF-8.
 * EOFException is thrown only when no byte at all is left, so a last line without '\n' is still
 * returned.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads UTF-8 text lines from a stream; the end of the stream throws EOFException.
 */
public final class LineReader {
   private InputStream in;

   public LineReader(InputStream in) {
      this.in = in;
   }

   public String readLine() throws IOException {
      ByteArrayOutputStream line = new ByteArrayOutputStream();
      int b = in.read();
      if(b < 0) {
         throw new EOFException();
      }

      while(b >= 0 && b != '\n') {
         if(b != '\r') {
            line.write(b);
         }
         b = in.read();
      }

      return new String(line.toByteArray(), "UTF-8");
   }

   public void close() throws IOException {
      in.close();
   }
}
