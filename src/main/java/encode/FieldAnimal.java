package encode;

/** A farm animal of model level 3 that uses fed items as soon as it is chosen. */
public final class FieldAnimal extends Entry {
	public static int count;
	/** Item to use on the chosen animal; -1 none. */
	public static short pendingId = -1;

	public FieldAnimal(int index, byte modelId) {
		super(0, 0, index, modelId);
		count++;
	}

	public void initPosition() {
		target = new Point(FarmScene.fieldCell.x + 12 + MathUtil.random(FarmScene.fieldWidth * 24), FarmScene.fieldCell.y + 12 + MathUtil.random(48));
	}

	public void updatePosition() {
		initPosition();
	}

	public void checkActivation() {
		if (active && pendingId != -1) {
			active = false;
			FarmScene.useInventoryItem(pendingId, id);
			pendingId = -1;
		}
	}
}
