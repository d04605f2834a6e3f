/*
 * Saves and restores player settings through PersistentCache as "|"-separated strings: account
 * details, login server, per-group automation state under "A"+id, per-group channel names under
 * "B"+id, and the toggles under "KEY_SYSTEM". It also reads the home URL and server address from a
 * channel.o resource into GameConfig. Load methods catch their own errors. loadSettings falls back
 * to fixed defaults, and the others leave state as it was.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SettingsStore {
   public static boolean soundOn = true;
   public static boolean bubbleOn = true;
   public static boolean musicOn = true;
   public static boolean vibrateOn = true;
   public static boolean shakeOn = true;
   public static boolean effectOn = true;
   public static boolean autoPlay = true;
   public static String loginServer;
   public static String[] loginServerParts;

   /**
    * Writes "account|password|charIndex|serverIndex" under "KEY_ACCOUNT", so ("a", "b", 2, 5) is
    * stored as "a|b|2|5".
    */
   public static void saveAccount(String account, String password, int charIndex, int serverIndex) {
      StringBuffer buffer = new StringBuffer(account);
      buffer.append("|");
      buffer.append(password);
      buffer.append("|");
      buffer.append(charIndex);
      buffer.append("|");
      buffer.append(serverIndex);
      String record = buffer.toString();
      PersistentCache.writeString("KEY_ACCOUNT", record);
   }

   public static void saveLoginServer() {
      PersistentCache.writeString("KEY_LOGIN_SERVER", loginServer);
   }

   /**
    * Reads the five fields in the order saveCharacter writes them; a missing or short record
    * throws and is ignored, possibly after some fields were already set.
    */
   public static void loadCharacter(int groupId) {
      String key = "A" + groupId;

      try {
         String[] parts;
         if ((parts = GameUtils.split(PersistentCache.readString(key), "|")) == null) {
            return;
         }

         AutoState state = AutoState.getInstance();
         state.setLevel((byte)0, Short.parseShort(parts[0]));
         state.setId((byte)0, Integer.parseInt(parts[1]));
         state.setLevel(AutoState.ACTIVE_MODE, Short.parseShort(parts[2]));
         state.setId(AutoState.ACTIVE_MODE, Integer.parseInt(parts[3]));
         // Only the exact text "true" enables; anything else disables.
         state.setEnabled(parts[4].equals("true"));
      } catch (Exception e) {
      }

   }

   /**
    * Writes level|id for mode 0, then level|id for ACTIVE_MODE, then the enabled flag, for example
    * "3|10|5|20|true".
    */
   public static void saveCharacter(int groupId) {
      String key = "A" + groupId;
      StringBuffer buffer = new StringBuffer();
      AutoState state = AutoState.getInstance();
      buffer.append(state.getLevel((byte)0));
      buffer.append('|');
      buffer.append(state.getId((byte)0));
      buffer.append('|');
      buffer.append(state.getLevel(AutoState.ACTIVE_MODE));
      buffer.append('|');
      buffer.append(state.getId(AutoState.ACTIVE_MODE));
      buffer.append('|');
      buffer.append(state.isEnabled());
      PersistentCache.writeString(key, buffer.toString());
   }

   public static void loadChannelConfig() {
      byte[] data = null;
      // A buffer already held in UnitMover.buffer is used instead of reading channel.o from the
      // first resource path.
      if (UnitMover.buffer != null) {
         data = UnitMover.buffer;
      } else {
         InputStream stream;
         StringBuffer path = new StringBuffer(Config.resourcePaths[0]);
         path.append("channel.o");
         if ((stream = Config.openResource(path.toString())) != null) {
            try {
               // The array is sized by available(); a read error leaves data null, so the method
               // returns without changing GameConfig.
               data = new byte[stream.available()];
               new DataInputStream(stream).readFully(data);
            } catch (IOException e) {
            } finally {
               try {
                  stream.close();
               } catch (IOException e) {
               }
            }
         }
      }

   if (data == null) {
       return;
   } else {
       DataReader reader;
       if ((reader = new DataReader(data)) == null) {
           return;
       } else {
           // The fields must be read in this order: string, short narrowed to byte, string.
           GameConfig.homeUrl = reader.readString();
           GameConfig.defaultFlag = (byte)reader.readShort();
           GameConfig.serverAddress = reader.readString();
       }
   }
}

   /**
    * Expects nine fields: line count, music, sound, vibrate, initial mode, shake, effect, auto
    * play and bubble. Any failure resets all nine to defaults: sound off, line count 1, initial
    * mode 4, and everything else on.
    */
   public static void loadSettings() {
      try {
         String saved;
         String[] parts;
         MainScreen.lineCount = Integer.parseInt((parts = GameUtils.split(saved = PersistentCache.readString("KEY_SYSTEM"), "|"))[0]);
         musicOn = parts[1].equals("true");
         soundOn = parts[2].equals("true");
         vibrateOn = parts[3].equals("true");
         MainScreen.initialMode = Integer.parseInt(parts[4]);
         shakeOn = parts[5].equals("true");
         effectOn = parts[6].equals("true");
         autoPlay = parts[7].equals("true");
         bubbleOn = parts[8].equals("true");
      } catch (Exception e) {
    	  soundOn = false;
    	  musicOn = true;
    	  MainScreen.lineCount = 1;
    	  MainScreen.initialMode = 4;
    	  autoPlay = vibrateOn = effectOn = shakeOn = bubbleOn = true;
      }

      try {
         loginServer = PersistentCache.readString("KEY_LOGIN_SERVER");
         // A missing server string leaves loginServerParts as it was.
         if (loginServer != null) {
            loginServerParts = GameUtils.split(loginServer, "|");
         }
      } catch (Exception e) {
         loginServer = "";
         loginServerParts = null;
      }
   }

   /**
    * This saves GameState.chatChannelList under "B<groupId>": ["a","b"] is written as "a|b". An empty
    * list writes "".
    */
   public static void saveChannels(int groupId) {
      String key = "B" + groupId;
      StringBuffer buffer = new StringBuffer();
      int count;
      if ((count = GameState.chatChannelList.size()) <= 0) {
         PersistentCache.writeString(key, "");
      } else {
         for(int i = 0; i < count; ++i) {
            buffer.append((String)GameState.chatChannelList.elementAt(i));
            buffer.append('|');
         }

         buffer.deleteCharAt(buffer.length() - 1);
         PersistentCache.writeString(key, buffer.toString());
      }
   }

   /**
    * Appends to GameState.chatChannelList without clearing it, so loading twice duplicates names.
    */
   public static void loadChannels(int groupId) {
      String key = "B" + groupId;

      try {
         String saved;
         String[] names;
         if ((names = GameUtils.split(saved = PersistentCache.readString(key), "|")) != null) {
            for(int i = 0; i < names.length; ++i) {
               GameState.chatChannelList.addElement(names[i]);
            }
         }
      } catch (Exception e) {
      }

   }
}
