/*
 * Holds static game settings: connection constants, an eleven-entry RGB palette addressed by byte
 * indices, colour constants derived from it and the palette indices written into '*' colour
 * markup. The static block runs after the field initialisers above it, so the index fields,
 * frameInnerColor, sessionId and clientId already hold their values when it copies palette
 * entries. colorOf turns a markup index into a colour, and markerFor builds a markup prefix
 * coloured by a value's sign.
 */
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
   /**
    * Filled in the static block; entry i is the colour for markup code i, and colorOf guards reads
    * outside 0..10.
    */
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
   /**
    * Same value as palette[0] and as colorOf's fallback for an index outside the palette.
    */
   public static final int colorDefault = 16777215;
   public static int frameOuterColor = 11730943;
   public static int frameMiddleColor = 2072236;
   public static int frameInnerColor = 1951375;
   public static int frame;
   public static int gridColor;
   public static int cellColor;
   public static int panelColor;
   public static int focusColor;
   public static int focusBorderColor;
   public static int focusFill;
   public static int focusText;
   public static int text;
   public static int passableColor;
   public static int outlineColor;
   public static int doubleExpColor;
   public static int doubleDropColor;
   /**
    * '*' markup palette indices by role: rank markers one to four follow GameText.starMarkers, an
    * on/off pair, full or unmet (red), raised or pending (green).
    */
   public static byte markerOne = 3;
   public static byte markerTwo = 4;
   public static byte markerThree = 7;
   public static byte markerFour = 5;
   public static byte colorOn = 3;
   public static byte colorOff = 2;
   public static byte fullMarker = 2;
   public static byte requirementMark = 2;
   public static byte highlightCode = 3;
   public static byte trendUp = 3;
   public static byte trendDown = 2;
   public static byte genderTag = 3;
   public static byte typeTwo = 2;
   public static byte highlightColor = 6;
   public static byte normalColor = 0;
   public static final byte[] keyCodes2;

   public static int colorOf(byte index) {
      // Out-of-range indices fall back instead of throwing: colorOf(2) gives palette[2], while
      // colorOf(-1) or colorOf(11) give 16777215.
      return index >= 0 && index < palette.length ? palette[index] : 16777215;
   }

   /**
    * Builds '*' plus a palette index, appended as decimal digits because the byte widens to int:
    * val 5 gives "*3+", val -5 gives "*2" and 0 gives "*0", using indexGreen and indexRed as they
    * stand.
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
      palette = new int[]{16777215, 6776679, 16711680, 65280, 65532, 16740616, 16776960, 16711872, 15615, 16580532, 11053224};
      colorWhite = palette[0];
      // colorBlue reads entry 1 through typeOne, and colorGray reads entry 8 through the private
      // indexGray.
      colorBlue = palette[typeOne];
      colorRed = palette[indexRed];
      colorGreen = palette[indexGreen];
      colorLightGreen = palette[indexLightGreen];
      colorGray = palette[indexGray];
      colorYellow = palette[indexYellow];
      colorCyan = palette[indexCyan];
      // These aliases share values, so changing indexLightGreen moves both highlight colours and
      // changing typeOne moves colorSecondary.
      colorHighlight = colorLightGreen;
      colorSelection = colorLightGreen;
      colorSecondary = colorBlue;
      frame = 5742274;
      gridColor = 3763592;
      cellColor = 10547957;
      panelColor = 5022134;
      // Focused items take the light panel blue (sessionId) as border, the inner frame colour as
      // fill and yellow text; unfocused text is white.
      focusColor = palette[6];
      focusBorderColor = sessionId;
      focusFill = frameInnerColor;
      focusText = colorYellow;
      text = colorWhite;
      passableColor = colorRed;
      // The double-experience and double-drop marks are outlined in the dark panel colour.
      outlineColor = clientId;
      doubleExpColor = colorGreen;
      doubleDropColor = colorYellow;
      keyCodes2 = new byte[]{31, 36, 38, 43, 24, 25, 26, 40, 20, 32};
   }
}
