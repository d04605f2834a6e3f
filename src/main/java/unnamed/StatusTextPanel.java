package unnamed;

public final class StatusTextPanel extends WidgetContainer {

  // inline controls
  // text box
  private Selector textBox;
  // log box
  private Selector logBox;

  // local data
  private String[] lines = new String[5];

  // query identifiers
  private int[] ids;
  // query items
  private String[] texts;

  private int code; // query id
  private String text2; // info text

  protected final void onLoaded() {
    addFlag((byte)8);

    ((Selector)findItem(402009)).addFlags(256);
    // 新信息
    textBox = (Selector)findItem(402002);
    textBox.addFlags(16);
    // log book
    logBox = (Selector)findItem(402008);
  }

  // handle server packet
  public final void handleEvent(PacketList pact) {
    // process with different type
    switch (pact.getByteAt(0)) {
    // The first field selects the type. Type 0 fills lines 0 to 3 from fields 2 to 5, and type 1
    // fills line 4 from field 1.
    case 0: { // info
        // extract 4 lines
        lines[0] = pact.getStringAt(2);
        lines[1] = pact.getStringAt(3);
        lines[2] = pact.getStringAt(4);
        lines[3] = pact.getStringAt(5);
      }
      break;

    case 1: {
        // extract 1 more line
        lines[4] = pact.getStringAt(1);
      }
      break;

    case 2: { // log book
        this.code = pact.getIntAt(1);
        this.text2 = pact.getStringAt(2);

        // read message count
        final short bookCount = pact.getShortAt(3);
        this.ids = new int[bookCount];
        this.texts = new String[bookCount];

        // read message entry
        for(int i = 0; i < bookCount; i++) {
          // Entries start at field 4, two fields each. For example, entry 2 reads its id from
          // field 8 and its text from field 9.
          this.ids[i] = pact.getIntAt((i << 1) + 4);
          this.texts[i] = pact.getStringAt((i << 1) + 5);
        }

        this.textBox.reset();
        this.logBox.reset();

        // process window content
        onEnter();
      }
      break;
    }
  }

  // @override onUi event
  protected final void onDetach(Widget item) {
    switch (item.ownerId) {
    case 402008: { // log book
        int index;
        // A selection past the entry list sends nothing.
        if(ids != null && (index = logBox.getSelected()) < ids.length) {
          PacketList.getInstance();
          PacketList.sendByteInt(1533, (byte)0, ids[index]);
        }
      }
      break;
    }
  }

  // callback on cancel event
  public final void onBack() {
    // clear text field
    if(this.text2 != null && this.text2.length() > 0) {
      // While text2 is non-empty, back acknowledges code, clears text2 and keeps the panel open.
      // The next back closes it.
      PacketList.getInstance();
      PacketList.sendByteInt(1533, (byte)0, this.code);

      this.text2 = "";
      return;
    }

    // carry out default action
    notifyClosed();
  }

  // @override onEntry
  public final void onEnter() {
    // scrolling text
    for(int i = 0; i < lines.length; i++) {
      // Lines persist across packets, so every onEnter re-adds all non-empty ones.
      if(null != lines[i] && lines[i].length() > 0) {
        this.textBox.addTextSplit("    " + lines[i]);
      }
    }

    textBox.setTimerLength(70);

    // log book
    if(texts.length > 0) {
      for(int i = 0; i < texts.length; i++) {
        this.logBox.appendLine("    " + texts[i]);
      }
    }
  }
}
