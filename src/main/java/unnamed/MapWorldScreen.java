/*
 * Shows the world map as zone buttons and point icons read from layout data, and marks and centres
 * the player's current zone. onLoaded either builds the map at once or reports the size of the
 * local mapworld.o file in request 11. onEnter reads the layout from UnitMover.buffer or that file
 * and finds the player's marker. readLayout fills mapObjects, mapPoints and zoneTable, and
 * shiftMap moves every button and point together. onBeforeShow scrolls toward the focused button,
 * and selecting a zone sends request 97 with its group id.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MapWorldScreen
  extends WidgetContainer
{
  private Vector mapObjects = new Vector();
  private Vector mapPoints = new Vector();
  private KeyValueIterator zoneTable = new KeyValueIterator();
  private Widget playerMarker;
  private Sprite playerIcon = new Sprite(5720707, 0);
  private Sprite pointIcon = new Sprite(820909, 1);
  
  protected final void onLoaded() { addFlag((byte)32);
    
    // With needsRefresh set, the layout is built from the data already present and no request is
    // sent.
    if (UnitMover.needsRefresh) {
      onEnter();
      
      return;
    }
    StringBuffer fileName = new StringBuffer(Config.resourcePaths[0]);
    fileName.append("mapworld.o");
    
    InputStream stream = Config.openResource(fileName.toString());
    
    int version = 0;
    
    if (stream != null) {
      try {
        // The byte count that available() reports for the local file is sent as the version, or 0
        // when the file can't be opened.
        version = stream.available();
        stream.close();
      } catch (IOException e) {}
    }
    
    PacketDispatcher.sendSkillRequest((short)11, version);
  }
  


  public final void onEnter()
  {
    byte[] data = null;
    
    if (UnitMover.buffer != null)
    {
      // Data in UnitMover.buffer takes priority over the local file.
      data = UnitMover.buffer;
    } else {
      StringBuffer fileName = new StringBuffer(Config.resourcePaths[0]);
      fileName.append("mapworld.o");
      InputStream stream = Config.openResource(fileName.toString());
      try {
        if (stream != null) {
          data = new byte[stream.available()];
          
          new DataInputStream(stream).readFully(data);
        }
      } catch (IOException e) {
      } finally {
        if (stream != null) {
          try {
            stream.close();
          } catch (IOException e) {}
        }
      }
    }
    
    if (data == null) {
      return;
    }
    readLayout(new DataReader(data));
    

    int currLevelCode = IsoMap.getInstance().getLevelCode();
    

    // The marker is found in this order: a button whose id is the current level code, then the
    // first zone listing that code (looked up by its last level code), then item 10000.
    this.playerMarker = findItem(currLevelCode);
    

    if (this.playerMarker == null) {
      int count = this.zoneTable.reset();
      
      for (int i = 0; i < count; i++) {
        ItemRecord tuple = (ItemRecord)this.zoneTable.nextKey();
        

        for (int j = 0; j < tuple.levelCodes.length; j++) {
          if (currLevelCode == tuple.levelCodes[j]) {
            // Example: a zone with codes {101, 102, 105} is keyed and found by 105, so current
            // code 102 focuses button 105.
            this.playerMarker = findItem(tuple.levelCodes[tuple.levelCodes.length - 1]);
            
            break;
          }
        }
        
        if (this.playerMarker != null) {
          break;
        }
      }
    }
    

    if (this.playerMarker == null) {
      this.playerMarker = findItem(10000);
    }
    
    if (this.playerMarker != null) {
      this.playerMarker.setFocused(true);
      


      // The offset between the container's centre and the marker's centre is applied to every
      // item, which puts the marker in the middle.
      shiftMap(getMidX() - this.playerMarker.getMidX(), getMidY() - this.playerMarker.getMidY());
    }
  }
  
  /**
   * Moves buttons and points by the same amount so they stay aligned. Points are not widgets, so
   * they need their own loop.
   */
  private void shiftMap(int dx, int dy)
  {
    ListItem button;
    for (int i = this.mapObjects.size() - 1; i >= 0; i--) {
      button = (ListItem)this.mapObjects.elementAt(i);
      
      button.posX += dx;
      button.posY += dy;
    }
    
    Point mapPoint;
    for (int i = this.mapPoints.size() - 1; i >= 0; i--) {
      mapPoint = (Point)this.mapPoints.elementAt(i);
      
      mapPoint.x += dx;
      mapPoint.y += dy;
    }
  }
  




  // record type 1 is a zone button, type 2 a map point
  private void readLayout(DataReader r)
  {
    // Each record starts with a type byte and x and y shorts. Type 1 then has an icon frame byte,
    // a count byte, that many int level codes and a name string. A record of any other type has
    // only its header consumed.
    while (r.available() > 0)
    {
      byte type = (byte)r.read();
      short x = r.readShort();
      short y = r.readShort();
      
      switch (type)
      {
      case 1: 
        Sprite iconSprite = new Sprite(622016, (byte)r.read());
        

        byte itemCount = (byte)r.read();
        
        int level = 0;
        
        ItemRecord tuple = new ItemRecord();
        tuple.levelCodes = new int[itemCount];
        
        for (int i = 0; i < itemCount; i++) {
          level = r.readInt();
          
          tuple.levelCodes[i] = level;
        }
        
        // groupId is the first level code, but the table key and the button's ownerId are the last
        // one read.
        tuple.groupId = tuple.levelCodes[0];
        tuple.name = r.readString();
        
        this.zoneTable.put(new Integer(level).intValue(), tuple);
        
        ListItem button = new ListItem("", 0);
        button.addFlags(262144);
        button.setIcon(iconSprite, (byte)0);
        
        button.ownerId = level;
        

        button.posX = x;
        button.posY = y;
        button.setSize(25, 20);
        
        this.mapObjects.addElement(button);
        addItem(button);
        

        break;
      

      case 2: 
        // Points are offset by 5 pixels in both x and y.
        Point mapPoint = new Point(x + 5, y + 5);
        
        this.mapPoints.addElement(mapPoint);
        
        break;
      }
      
    }
  }
  
  public final void paintItems(Graphics g, int x, int y)
  {
    Point mapPoint;
    // Points are drawn before the widgets, so buttons cover them. The player icon is drawn last, 2
    // pixels left of the marker's centre at its top edge.
    for (int i = this.mapPoints.size() - 1; i >= 0; i--) {
      mapPoint = (Point)this.mapPoints.elementAt(i);
      
      this.pointIcon.paint(g, mapPoint.x, mapPoint.y);
    }
    
    super.paintItems(g, x, y);
    


    if (this.playerMarker != null) {
      this.playerIcon.paint(g, this.playerMarker.getMidX() - 2, this.playerMarker.posY);
    }
  }
  


  public final void onBack()
  {
    if (this.parent != null) {
      // The parent container is re-enabled before the default back handling runs.
      this.parent.setEnabled(true);
    }
    super.onBack();
  }
  


  protected final void onItemSelect(Widget current)
  {
    // The zone is found through the button's ownerId, which is the key readLayout stored, and its
    // group id is sent as request 97.
    ItemRecord tuple = (ItemRecord)this.zoneTable.get(current.ownerId);
    
    if (tuple != null) {
      PacketDispatcher.sendSkillRequest((short)97, tuple.groupId);
    }
  }
  


  protected final void onBlur(Widget current)
  {
    showMenu((String[])null);
  }
  



  // scrolls the map step by step until the focused item is centred
  protected final void onBeforeShow()
  {
    if (this.focused == null) {
      return;
    }
    
    int dx = getMidX() - this.focused.getMidX();
    int dy = getMidY() - this.focused.getMidY();
    
    if ((dx == 0) && (dy == 0))
    {
      // Once centred, the zone name split on "_" is shown as a menu when hasItems() is false.
      if (!hasItems()) {
        ItemRecord tuple = (ItemRecord)this.zoneTable.get(this.focused.ownerId);
        
        if (tuple != null) {
          showMenu(GameUtils.split(tuple.name, "_"));
        }
      }
      
      return;
    }
    

    // Each call moves at most 8 pixels on each axis. An offset of 20 takes three calls, 8, 8 and
    // then 4.
    dx = Math.max(-8, Math.min(8, dx));
    dy = Math.max(-8, Math.min(8, dy));
    
    shiftMap(dx, dy);
  }
}
