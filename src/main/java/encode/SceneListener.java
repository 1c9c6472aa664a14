package encode;

/** Something that registers with CityScene.registerListener to be kept in World.listeners. */
public interface SceneListener {
}
