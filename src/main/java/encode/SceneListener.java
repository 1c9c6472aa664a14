package encode;

/** Something that registers with CityScene.registerListener to be kept in Effects.listeners. */
public interface SceneListener {
}
