package unnamed;

// 人物技能 支持屏幕切换
public final class SkillTabPanel extends WidgetContainer {

   // inline controls
  private LinkedPicker tabs;
  // switch module
  private WidgetContainer[] pages;

  // data
  private int tabIndex = 0;

  public SkillTreePanel infoPage;

  public SkillDetailPanel skillPage;

  protected final void onLoaded() {
    setTitle("人物技能");

    tabs = (LinkedPicker)findItem(203001);

    int length = 2;

    int count = 0;
    // init pages
    int pageCount = tabs.getItemCount();
    // Sized pageCount-1 but filled with exactly two pages, so the tab picker needs three tabs.
    // Otherwise a null page breaks processKey.
    this.pages = new WidgetContainer[pageCount-1];
    for(int i = 0; i < pageCount; i++) {
      attachWidget(i + 10, 203001);
    }
    tabs.fillMarkers();
    tabs.addFlags(8388656);

    // get widget id set
    int codes[] = { 179, 204 };
    // Order matters: the page from 179 is cast to SkillTreePanel and the one from 204 to
    // SkillDetailPanel.
    for(int i = 0; i < length; i++) {
      WidgetContainer canvas = ComponentFactory.getInstance().createByType(codes[i]);
      canvas.loadUi(codes[i]);
      canvas.setFocusById(-1);
      canvas.addFlag((byte)1);
      // register
      addItem(canvas);
      // cache
      pages[count++] = canvas;
    }

    this.infoPage = (SkillTreePanel)this.pages[0];

    this.skillPage = (SkillDetailPanel)this.pages[1];

    // show first page
    processKey(0);
  }

  // shift canvas
  private void processKey(int newTab) {
    for(int i = 0; i < pages.length; i++) {
      if(i == newTab) {
        pages[i].setEnabled(true);
      }
      else {
        pages[i].setEnabled(false);
      }
    }
  }

  // on item change
  public final void onBlur(Widget item) {
    switch (item.ownerId) {
    case 203001: {
        // Tab 0 shows infoPage. Tabs 1 and 2 share skillPage, with the tab index as its level.
        final int newTab = tabs.getCursor();

        // select tab module
        processKey(newTab > 0 ? 1 : 0);

        // update inner components
        if(newTab > 0) {
          SkillDetailPanel page = (SkillDetailPanel)findItem(204000);
          page.setLevel(newTab);

          // Level 2 needs the guild skill list, which is requested only while it is not yet
          // loaded.
          if(newTab == 2) {
            if(GameState.guildState == null) {
              PacketList.sendByte(1132, (byte)0);
            }
          }
        }
      }
      break;
    }
  }

  // @override onEntry
  public final void onEnter() {
    // notify all sub modules
    for(int i = 0; i < pages.length; i++) {
      if(pages[i].isEnabled()) {
        pages[i].onEnter();
      }
    }
  }

  // @override
  protected final void onBeforeShow() {
    this.tabIndex = tabs.getCursor();
    // Same tab-to-page mapping as onItemChange.
    this.tabIndex = this.tabIndex > 0 ? 1 : 0;

    if(this.tabIndex == 0) {
      this.infoPage.onBeforeShow();
    }
    else if(this.tabIndex == 1) {
      this.skillPage.onBeforeShow();
    }
  }

  // @override
  public final void center() {
    super.center();
    if(this.infoPage != null) {
      infoPage.center();
    }
  }
}
