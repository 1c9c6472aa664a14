package encode;

import encode.main.Game;

/** Confirms the storage code form (old, new, repeat): sends old and new code (type 80). */
final class InputConfirmAction implements Action {
    private final InputField[] fields;

    InputConfirmAction(RoomEditor owner, InputField[] fields) {
        this.fields = fields;
    }

    public final void perform() {
        if (!CityScene.validateNames(fields)) {
            return;
        }
        DataStreamWriter writer = ServerPacketSender.getInstance();
        writer.open((byte) 80);
        writer.writeUtf(fields[0].getText());
        writer.writeUtf(fields[1].getText());
        writer.send();
        Game.closeOverlay();
        Game.showLoading(Strings.waitingText);
    }
}
