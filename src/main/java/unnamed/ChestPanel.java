package unnamed;

/**
 * Screens 362 to 365. ComponentFactory registers them under slot 335, so they load layout 335 (the
 * tower screen's) and replace a tower screen that is open. They are opened only by id: the server's
 * map event (PacketDispatcher op 1010 event 69, which then calls setLevel with the page) and the
 * chat command "open"; their packets arrive through the by-id listeners (1050 sub 30-33, 1067 sub
 * 0 and 2) as handleEvent. No rendering of the program has a file for them, and no caller uses a
 * member of its own, so the screen has only the container's behaviour.
 */
public final class ChestPanel extends WidgetContainer {
}
