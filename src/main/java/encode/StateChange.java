package encode;

/** One step of an actor's timed expression script: at tick delay the actor shows state. */
public final class StateChange {
	public int delay;
	public int state;

	public StateChange(int delay, int state) {
		this.delay = delay;
		this.state = state;
	}
}
