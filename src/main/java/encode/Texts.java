package encode;

/** The texts of the table games, the selection menu and the item details. */
public final class Texts {
	public static String ownTurnMessage = "Your turn";
	public static String otherTurnMessage = "Opponent's turn";
	public static String overlineMessage = "More than five in a row does not win.";
	public static String blockedLineMessage = "A five blocked at both ends does not win.";
	// The player menu, in SelectionMenu's order: what each entry sends or opens.
	public static String privateChatLabel = "Private chat";
	public static String endFriendshipLabel = "End friendship";
	public static String giftLabel = "Gift";
	public static String friendRequestLabel = "Friend request";
	public static String challengeLabel = "Challenge";
	public static String declineRequestLabel = "Decline request";
	public static String withdrawRequestLabel = "Withdraw request";
	public static String choiceLabel = "Choice: ";
	public static String[] choiceNames = { "First", "Second", "Third", "Fourth", "Fifth", "Sixth" };
	public static String descriptionLabel = "(";
	public static String descriptionSuffix = ")";
	public static String playerLabel = "Player: ";
	public static String stateTwentyPrefix = "Set: ";
	public static String stateTenPrefix = "Single: ";
}
