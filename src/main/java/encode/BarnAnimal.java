package encode;

public final class BarnAnimal extends Entry {
	public static Point troughPos;
	public static Point homePos;
	public static byte count = 0;
	public static byte maxCount = 5;
	public static short pendingId = -1;

	public BarnAnimal() {
	}

	public BarnAnimal(int id, byte type) {
		super(0, 0, id, type);
        // Each construction with an id bumps the shared count. The no-argument constructor does
        // not.
        count = (byte)(count + 1);
	}

	public void updatePosition() {
		// Target points sit on a 4-unit grid offset into the barn cell.
		this.moveTo(FarmScene.barnCell.x + 48 + (MathUtil.random((FarmScene.barnWidth - 2) * 6) << 2), FarmScene.barnCell.y + 24 + (MathUtil.random(12) << 2));
	}

	public void initPosition() {
		this.target = new Point();
		// wander inside the barn cell unless heading for the trough
		if(!this.delivering) {
			this.target = new Point(FarmScene.barnCell.x + 12 + (MathUtil.random(FarmScene.barnWidth * 6) << 2), FarmScene.barnCell.y + 12 + (MathUtil.random(18) << 2));
		} else {
			this.target = troughPos;
		}

	}

	public void checkActivation() {
		if(this.active && !this.delivering) {
			if(pendingId != -1) {
				this.delivering = true;
			}

		}
	}

	public void updateMotion() {
		super.updateMotion();
		// Arriving within 20 horizontally and 15 vertically counts as delivered. The item is used
		// once and the animal goes inactive.
		if(this.delivering && MathUtil.abs(troughPos.x - this.posX) < 20 && MathUtil.abs(troughPos.y - this.posY) < 15) {
			this.delivering = false;
			this.active = false;
			FarmScene.getInstance();
			FarmScene.useInventoryItem(pendingId, this.id);
		}

		// For example, progress 60 gives price 600; progress 48 gives 0, and lower progress values
		// go negative.
		this.price = 100 + 50 * (this.progress - 50);
	}
}
