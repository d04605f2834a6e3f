package unnamed;

public final class GameConfig extends Config {
   public static short defaultFlag = 0;
   public static String serverAddress = "www.game.example:6801";
   public static String homeUrl = "http://wap.game.example";
   public static int sessionId = 2274790;
   public static int clientId = 203575;
   public static byte typeNone = 0;
   public static byte typeOne = 1;
   public static byte indexRed = 2;
   public static byte indexGreen = 3;
   public static byte indexLightGreen = 4;
   public static byte indexOrange = 5;
   public static byte indexCyan = 6;
   public static byte indexPink = 7;
   private static byte indexGray = 8;
   public static byte indexYellow = 9;
   public static final int[] palette;
   public static final int colorWhite;
   public static final int colorBlue;
   public static final int colorRed;
   public static final int colorGreen;
   public static final int colorLightGreen;
   public static final int colorGray;
   public static final int colorYellow;
   public static final int colorCyan;
   public static final int colorHighlight;
   public static final int colorSelection;
   public static final int colorSecondary;
   public static final int colorDefault = 16777215;
   public static int frameOuterColor = 11730943;
   public static int frameMiddleColor = 2072236;
   public static int frameInnerColor = 1951375;
   public static int colorSteelBlue;
   public static int colorDarkBlue;
   public static int colorLightCyan;
   public static int colorTeal;
   public static final byte[] keyCodes2;

   /**
    * Indices outside the 11-entry palette, including negatives, fall back to white.
    */
   public static int colorOf(byte index) {
      return index >= 0 && index < palette.length ? palette[index] : 16777215;
   }

   /**
    * Builds a '*' plus palette index colour marker: positive gives "*3+", negative gives "*2", and
    * zero gives "*0".
    */
   public static String markerFor(int val) {
      StringBuffer buffer = new StringBuffer();
      buffer.append('*');
      if (val > 0) {
         buffer.append(indexGreen);
         buffer.append('+');
      } else if (val < 0) {
         buffer.append(indexRed);
      } else {
         buffer.append(0);
      }

      return buffer.toString();
   }

   static {
      // Entry order must match the index constants above. colorOf and the derived colours below
      // read entries by position.
      palette = new int[]{16777215, 6776679, 16711680, 65280, 65532, 16740616, 16776960, 16711872, 15615, 16580532, 11053224};
      colorWhite = palette[0];
      colorBlue = palette[typeOne];
      colorRed = palette[indexRed];
      colorGreen = palette[indexGreen];
      colorLightGreen = palette[indexLightGreen];
      colorGray = palette[indexGray];
      colorYellow = palette[indexYellow];
      colorCyan = palette[indexCyan];
      colorHighlight = colorLightGreen;
      colorSelection = colorLightGreen;
      colorSecondary = colorBlue;
      colorSteelBlue = 5742274;
      colorDarkBlue = 3763592;
      colorLightCyan = 10547957;
      colorTeal = 5022134;
      keyCodes2 = new byte[]{31, 36, 38, 43, 24, 25, 26, 40, 20, 32};
   }
}
