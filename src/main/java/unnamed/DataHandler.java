/*
 * Callback contract: implementers load their state from a DataInputStream, take labelled integer
 * entries and react to a selected index.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public interface DataHandler {
  public abstract void readFrom(DataInputStream dataInputStream)
      throws IOException;

  public abstract void onEntry(String label, int value);

  public abstract void onSelect(int index);
}
