package encode;

/** The city menu's home entry: the homes of this region (the player's own, or a friend's), also from inside a home. */
final class OpenHomeAction implements Action {
	public final void perform() {
		RoomEditor.getInstance().selectCategory(CityScene.regionId);
	}
}
