package encode;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A creature placed on the map: a farm animal or a pet, walking from point to point. */
public class Entry extends WalkingUnit {
	/** Animal type, the model id of FarmCatalog.getAnimal. */
	public int typeId;
	/** Age in seconds. */
	public int age;
	public int mood;
	/** Products ready to collect. */
	public int produce;
	public boolean hasProblem;
	public boolean[] needs = new boolean[2];
	/** Index of the stage icon, 0..2. */
	public int growthStage;
	public int frameIndex;
	public int frameHeight;
	public boolean active;
	public int startTick;
	public boolean delivering;
	public int price;
	public int progress;
	/** Where the entry walks to. */
	public Point target;
	public int startX;
	public int startY;
	public int frame;
	public byte phase;
	public int waitTicks;
	public int stepCount;
	public int range;
	public int angle;

	public Entry() {
		speed = 2;
	}

	public Entry(int x, int y, int id, byte type) {
		this();
		posX = x;
		posY = y;
		this.id = id;
		typeId = type;
	}

	/** Places the entry when the farm is entered. */
	public void init() {
		initPosition();
		if (target != null) {
			posX = target.x;
			posY = target.y;
		}
	}

	/** Chooses the first walk target, and the next one while delivering; subclasses override. */
	public void initPosition() {
		target = new Point(posX, posY);
	}

	public void moveTo(int x, int y) {
		target = new Point(x, y);
	}

	/** Chooses the next walk target once the last one is reached. */
	public void updatePosition() {
		moveTo(posX - 24 + MathUtil.random(49), posY - 12 + MathUtil.random(25));
	}

	/** Hook run each frame before the step. */
	public void checkActivation() {
	}

	/** One step of speed pixels toward the target; a reached target gives the next one after a rest. */
	public void updateMotion() {
		if (target == null) {
			updatePosition();
			return;
		}
		int dx = target.x - posX;
		int dy = target.y - posY;
		if (MathUtil.abs(dx) <= speed && MathUtil.abs(dy) <= speed) {
			posX = target.x;
			posY = target.y;
			if (delivering) {
				initPosition();
			} else if (waitTicks-- <= 0) {
				waitTicks = 20 + MathUtil.random(40);
				updatePosition();
			}
			return;
		}
		if (dx != 0) {
			mode = dx > 0 ? 0 : WalkingUnit.MODE_DEFAULT;
		}
		posX += MathUtil.abs(dx) <= speed ? dx : (dx > 0 ? speed : -speed);
		posY += MathUtil.abs(dy) <= speed ? dy : (dy > 0 ? speed : -speed);
		frame = (frame + 1) % 12;
	}

	public void update() {
		super.update();
		checkActivation();
		updateMotion();
	}

	/** Starts a straight walk from here to the target. */
	public void beginMove() {
		startX = posX;
		startY = posY;
		angle = MathUtil.getAngle(target.x - posX, posY - target.y);
		range = MathUtil.distance(posX, posY, target.x, target.y);
		stepCount = 1;
	}

	/** Stops at the current place; the next route starts from here. */
	public void startNewRoute() {
		startX = posX;
		startY = posY;
		stepCount = 0;
		phase = 0;
	}

	public void refresh() {
		startNewRoute();
	}

	/** Draws the current frame of the animal's stage icon: frames are square and stacked. */
	public void render(Graphics g) {
		AnimalDef def = FarmCatalog.getAnimal(typeId);
		if (def == null || Icons.getImage(def.stageIcons[growthStage]) == null) {
			return;
		}
		Image image = Icons.getImage(def.stageIcons[growthStage]).image;
		frameHeight = image.getWidth();
		frameIndex = frameHeight > 0 && image.getHeight() / frameHeight > frame % 12 ? frame % 12 : 0;
		g.drawRegion(image, 0, frameIndex * frameHeight, frameHeight, frameHeight, mode == WalkingUnit.MODE_DEFAULT ? 2 : 0,
				posX * Scale.factor, posY * Scale.factor, 33);
		if (selected || active) {
			g.setColor(0xFFFF00);
			g.drawArc(posX * Scale.factor - 8, posY * Scale.factor - 3, 16, 6, 0, 360);
		}
	}

	public void draw(Graphics g) {
		render(g);
		super.draw(g);
	}
}
