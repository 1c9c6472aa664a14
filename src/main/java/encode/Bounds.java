/*
 * Plain rectangle holder with a state field; the constructor ignores its flag and leaves state at
 * 0.
 */
package encode;

public final class Bounds {
   public int left;
   public int top;
   public int width;
   public int height;
   public int state;

   public Bounds(int height, int left, int top, int width, boolean flag) {
      this.height = height;
      this.left = left;
      this.top = top;
      this.width = width;
   }
}
