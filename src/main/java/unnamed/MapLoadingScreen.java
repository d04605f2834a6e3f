/*
 * Draws the map loading screen: a progress bar, a spinner image, a percentage line and server
 * messages. Once loadProgress has reached 100 and IsoMap reports every part loaded, trimMapCache
 * closes the screen, shrinks the image cache to its size limit and moves the player view onto the
 * new map. paint and drawProgress store the clamped progress that trimMapCache checks before it
 * proceeds.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MapLoadingScreen
  extends WidgetContainer
{
  private Selector messageLabel;
  private Selector loadingBox;
  private ImageSprite spinnerImage;
  private ImageSprite progressImage;
  /**
   * Percentage from 0 to 100, clamped in drawProgress and tested by trimMapCache.
   */
  public int loadProgress;
  private StringBuffer progressText = new StringBuffer();
  
  protected final void onLoaded() {
    this.messageLabel = ((Selector)findItem(61001));
    this.loadingBox = ((Selector)findItem(61002));
    ((Widget)findItem(61003)).color = GameConfig.palette[6];
    setLeftLabel("");
    setRightLabel("");
    this.spinnerImage = ImageLoader.getImage(5950000);
    this.progressImage = ImageLoader.getImage(5950118);
  }
  
  /**
   * Left empty, so the back key does nothing while the map loads.
   */
  public final void onBack() {}
  
  protected final void onBeforeShow() {
    // Closes the screen straight away if loading already finished before it was shown.
    trimMapCache();
  }
  
  public final void trimMapCache() {
    // Does nothing until both the progress and the map parts are complete, so it can be called
    // again and again.
    if ((this.loadProgress < 100) || (!IsoMap.getInstance().allPartsLoaded())) {
      return;
    }
    notifyClosed();
    // the map is loaded: the main loop draws again over the frames renderOverlay painted
    MainCanvas.clearOverlay();
    try {
      PersistentCache imageCache = ImageLoader.dataCache;
      
      int count = imageCache.entries.reset();
      
      int total = 0;
      Vector sortedCached = new Vector();
      

      // Only entries holding data count. total sums their bytes and flags keeps the highest
      // counter y.
      for (int i = 0; i < count; i++) {
        Point2D entry = (Point2D)imageCache.entries.nextKey();
        
        if (entry.data != null) {
          total += entry.data.length;
          imageCache.flags = 
          
            Math.max(entry.y, imageCache.flags);
          sortedCached.addElement(entry);
        }
      }
      
      count = sortedCached.size();
      
      // order the entries by their counter, highest first
      for (int i = count - 1; i > 0; i--) {
        for (int j = 0; j < i; j++) {
          Point2D currEntry = (Point2D)sortedCached.elementAt(j);
          Point2D nextEntry = (Point2D)sortedCached.elementAt(j + 1);
          

          // Bubble sort in descending y, which leaves the lowest counters at the end of the
          // Vector.
          if (currEntry.y < nextEntry.y) {
            sortedCached.setElementAt(nextEntry, j);
            sortedCached.setElementAt(currEntry, j + 1);
          }
        }
      }
      
      imageCache.flags <<= 1;
      
      // drop entries from the low end until the cached data fits the limit
      Point2D evicted;
      // Example: limit 600, total 900 and three 300-byte entries with y 9, 5 and 2. Only the y 2
      // entry is removed, which leaves 600, and that is no longer over the limit.
      for (; (total > imageCache.size) && (sortedCached.size() > 0); total -= evicted.data.length)
      {
        evicted = (Point2D)sortedCached.lastElement();
        
        imageCache.entries.remove(evicted.x);
        sortedCached.removeElementAt(sortedCached.size() - 1);
      }
      
      // once the counter grows too large, start all entries over
      if (imageCache.flags > 2097152) {
        count = imageCache.entries.reset();
        
        for (int i = 0; i < count; i++) {
          Point2D entry = (Point2D)imageCache.entries.nextKey();
          // Every counter is set back to 1 and flags to 1.
          entry.y = 1;
        }
        
        imageCache.flags = 1;
      }
    
      if (!NetManager.mustReconnect) {
        NetManager.mustReconnect = true;
      }
      
      IsoMap.getInstance().centerOn(GameState.player);
      

      MainScreen.getInstance().refreshStatus();
      Player.getInstance().updateTint();
      

      // Any exception skips the remaining steps without a report.
      Player.getInstance().checkRoadOtherMap();
    } catch (Exception e) {}
  }
  
  public final void paint(Graphics g, int x, int y) {
    drawProgress(g, this.loadProgress, x, y);
  }
  
  public final void drawProgress(Graphics g, int progress, int x, int y)
  {
    // Without both images nothing is drawn and loadProgress keeps its old value.
    if ((this.spinnerImage == null) || (this.progressImage == null)) {
      return;
    }
    this.loadProgress = Math.min(100, progress);
    
    super.paint(g, x, y);
    

    // p is the filled bar width scaled from the box width by loadProgress out of 100. At 0 no bar
    // is drawn.
    int p = GameUtils.scale(this.loadingBox.width, 100, this.loadProgress);
    
    if (p > 0) {
      this.progressImage.drawRepeated(g, this.loadingBox.posX, this.loadingBox.posY, p, 0);
    }
    

    // The spinner sits 20 pixels left of and 45 pixels above the loading box.
    this.spinnerImage.drawAt(g, this.loadingBox.posX - 20, this.loadingBox.posY - 45);
    
    if (this.progressText == null) {
      this.progressText = new StringBuffer();
    }
    
    this.progressText.setLength(0);
    this.progressText.append("\u5730\u56FE\u8F7D\u5165\u4E2D");
    this.progressText.append("...");
    this.progressText.append(this.loadProgress);
    this.progressText.append("%");
    
    // The text is centred on the screen width and placed 23 pixels above the bottom edge of this
    // container.
    GameUtils.drawWhiteText(g, this.progressText.toString(), this.posX + MainCanvas.screenWidth / 2 - Config.smallFont.stringWidth(this.progressText.toString()) / 2, this.posY + this.height - 23);
  }
  


  public final void handleEvent(PacketList p)
  {
    byte infoType = p.getByteAt(0);
    
    switch (infoType)
    {


    // Only info type 0 is handled; it appends the string at item 2 in colour code 9.
    case 0: 
      StringBuffer line = new StringBuffer("*9");
      line.append(p.getStringAt(2));
      this.messageLabel.appendLine(line.toString());
    }
  }
}
