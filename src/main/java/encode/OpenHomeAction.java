package encode;

/** The city menu's home entry: the homes of this region (the player's own, or a friend's). */
final class OpenHomeAction implements Action {
	public final void perform() {
		RoomEditor.getInstance().selectCategory(Effects.mapId);
	}
}
