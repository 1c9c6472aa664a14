package encode;

import javax.microedition.lcdui.Graphics;

/** A farm animal that lives in a group and wanders between points of its area. */
public class TargetUnit extends Entry {
	/** id of the first animal of the same type; the leader has linkedId == id. */
	public int linkedId;
	/** Which FarmScene.slotLists list holds the feed this animal eats. */
	public int listIndex;
	public int homeX;
	public int homeY;
	public int anchorX;
	public int anchorY;
	public int moveX;
	public int moveY;
	public int stage;
	public int idle;
	public int dirIndex;
	public byte yOffset;
	/** The feed this animal heads for. */
	private EffectHolder meal;

	public TargetUnit(int x, int y, int id, byte type) {
		super(x, y, id, type);
	}

	public void init() {
		layout();
		anchorX = posX;
		anchorY = posY;
		if (target == null) {
			target = new Point(posX, posY);
		}
	}

	/** Places the animal on entry. */
	public void layout() {
		spawn();
	}

	/** Places the animal at its home point. */
	public void spawn() {
		target = new Point(homeX, homeY);
		posX = anchorX = homeX;
		posY = anchorY = homeY;
	}

	/** Places a follower beside its leader. */
	public void refresh() {
		Entry leader = FarmScene.findEntry(linkedId);
		if (leader != null && leader != this) {
			posX = leader.posX - 24 + MathUtil.random(49);
			posY = leader.posY - 12 + MathUtil.random(25);
		}
		target = new Point(posX, posY);
	}

	/** Chooses a new point when the walk is blocked. */
	public void relocate() {
		target = new Point(homeX, homeY);
	}

	/** Chooses the next point once the target is reached. */
	public void onArrived(Point point) {
		target = new Point(point.x - 24 + MathUtil.random(49), point.y - 24 + MathUtil.random(49));
	}

	/** Feed on the ground that this animal walks to, or null. */
	public EffectHolder currentTarget() {
		if (FarmScene.slotLists[listIndex].size() == 0) {
			return null;
		}
		return (EffectHolder) FarmScene.slotLists[listIndex].elementAt(0);
	}

	/** Per-frame animation state: the walk frame and the direction index. */
	public void resetState() {
		stage = growthStage;
		dirIndex = moveState == 1 ? frame % 12 : 0;
	}

	/** One step: to landed feed if there is some, else to the target; eats feed on arrival. */
	public void walkStep() {
		// The piece chosen is kept until it is eaten or lost (a fish chooses one at random).
		if (meal == null || !FarmScene.slotLists[listIndex].contains(meal)) {
			meal = FarmScene.slotLists[listIndex].size() == 0 ? null : currentTarget();
		}
		EffectHolder feed = meal;
		Point goal = target;
		if (feed != null && feed.x == 0 && feed.y == 0) {
			goal = new Point(feed.posX, feed.posY);
		}
		if (goal == null) {
			relocate();
			return;
		}
		int dx = goal.x - anchorX;
		int dy = goal.y - anchorY;
		if (MathUtil.abs(dx) <= speed && MathUtil.abs(dy) <= speed) {
			moveState = 0;
			if (goal != target) {
				// Each piece of feed eaten is one of the item used.
				FarmScene.slotLists[listIndex].removeElement(feed);
				World.particles.removeElement(feed);
				FarmScene.useInventoryItem((short) feed.id, id);
				idle = 20;
			} else if (idle-- <= 0) {
				idle = 10 + MathUtil.random(60);
				onArrived(goal);
			}
		} else {
			int stepX = MathUtil.abs(dx) <= speed ? 0 : (dx > 0 ? speed : -speed);
			int stepY = MathUtil.abs(dy) <= speed ? 0 : (dy > 0 ? speed : -speed);
			if (tryMove(stepX, stepY)) {
				// Feed that fell where the animal cannot go is lost, not eaten.
				if (goal != target) {
					FarmScene.slotLists[listIndex].removeElement(feed);
					World.particles.removeElement(feed);
				}
				relocate();
				return;
			}
			anchorX += stepX == 0 ? 0 : moveX;
			anchorY += stepY == 0 ? 0 : moveY;
			mode = dx > 0 ? 0 : WalkingUnit.MODE_DEFAULT;
			frame = (frame + 1) % 12;
		}
		posX = anchorX;
		posY = anchorY;
	}

	/** Moves one speed step in the direction of dx, dy unless that point is blocked. */
	public boolean tryMove(int dx, int dy) {
		if (World.isBlocked(anchorX + dx, anchorY + dy)) {
			moveX = moveY = 0;
			return true;
		}
		moveState = 1;
		moveX = dx > 0 ? speed : -speed;
		moveY = dy > 0 ? speed : -speed;
		return false;
	}

	public void updateMotion() {
		resetState();
		walkStep();
	}

	public void render(Graphics g) {
		posY += yOffset;
		super.render(g);
		posY -= yOffset;
	}
}
