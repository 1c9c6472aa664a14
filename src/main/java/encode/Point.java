package encode;

/** A map point: x, y and a third value (an actor's facing or pose, a timer, an id or a kind). */
public final class Point {
	public int x;
	public int y;
	public int z;

	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Point(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
