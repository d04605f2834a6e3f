/*
 * Provides static helpers for the rest of the game: checks for alphanumeric text, e-mail addresses
 * and numbers, resource loading through an optional XOR mask and a length header, and big-endian
 * packing of shorts and ints. It also splits strings, formats floats, durations, clock times and
 * tagged rich text, draws bounded random numbers, and paints shadowed text, bars, framed panels
 * and sprite digits with MIDP graphics. Shared state is the Random and a few Sprite fields:
 * drawNumber rewrites digitSprite's frameIndex while painting, and cornerSprite stays null until
 * initFrameSprite runs, which must happen before drawPanel gets flag 2. formatRich reads the
 * current player from GameState to fill its tags.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtils {
   /**
    * Drawn from by nextRandom, which clears the sign bit of each int it takes.
    */
   private static Random random = new Random();
   public static int mode = 0;
   public static Sprite digitSprite = new Sprite(5560507, 0);
   /**
    * Null until initFrameSprite; only the framed branch of drawPanel reads it.
    */
   private static Sprite cornerSprite;
   private static Sprite barEndSprite = new Sprite(200920, 0);
   private static Sprite barMiddleSprite = new Sprite(210820, 0);

   /**
    * Accepts only ASCII space, digits and Latin letters; the empty string passes, and null fails
    * through the catch.
    */
   public static boolean isAlphanumeric(String text) {
      try {
         int length = text.length();
         int index = 0;

         while (index < length) {
            char current = text.charAt(index);
            if (current != 32 && (current < 48 || current > 57) && (current < 65 || current > 90) && (current < 97 || current > 122)) {
               return false;
            }

            ++index;
         }

         return true;
      } catch (Exception e) {
         return false;
      }
   }

   public static boolean isValidEmail(String address) {
      try {
         int atIndex = address.indexOf("@");
         if (atIndex == -1 || !isAlphanumeric(address.substring(0, atIndex))) {
            return false;
         } else {
            if (address.endsWith(".com")) {
               address = address.substring(atIndex + 1, address.length() - 4);
            } else {
               if (!address.endsWith(".cn")) {
                  return false;
               }

               address = address.substring(atIndex + 1, address.length() - 3);
            }

            return isAlphanumeric(address);
         }
      } catch (Exception e) {
         return false;
      }
   }

   // Reads a length header of headerSize bytes followed by that many data bytes; masked data is XORed with 15.
   private static byte[] readBlock(InputStream stream, boolean masked, int headerSize, byte[] buffer) {
      // A null stream, as a failed open may give, yields null, the same value as every other
      // failure here.
      if (stream == null) {
         return null;
      }

      try {
         byte[] header = new byte[headerSize];

         try {
            // A failed header read is swallowed and leaves the header bytes zero before any
            // unmasking.
            stream.read(header);
         } catch (IOException e) {
         }

         if (masked) {
            for (int i = 0; i < header.length; ++i) {
               header[i] ^= 15;
            }
         }

         // Header sizes 1, 2 and 4 are read as a signed byte, a big-endian short and a big-endian
         // int; any other size gives length 0 and an empty array. A masked two-byte header 0x0F
         // 0x0B unmasks to 0x00 0x04, so the length is 4. A negative length makes the allocation
         // throw, which ends in null.
         int length = 0;
         byte[] data;
         if (stream != null) {
            if (header.length == 1) {
               length = header[0];
            } else if (header.length == 2) {
               length = readShort(header, 0);
            } else if (header.length == 4) {
               length = readInt(header, 0);
            }

            data = new byte[length];
            stream.read(data, 0, length);
            if (masked) {
               for (int i = 0; i < length; ++i) {
                  data[i] ^= 15;
               }
            }

            // The stream is closed here on success and in the catch on failure, so the caller need
            // not close it.
            stream.close();
         } else {
            length = header.length;
            data = new byte[length];

            for (int i = 0; i < length; ++i) {
               data[i] = header[i];
               if (masked) {
                  data[i] ^= 15;
               }
            }
         }

         return data;
      } catch (Exception e) {
         try {
            stream.close();
         } catch (IOException closeError) {
         }
         return null;
      }
   }

   /**
    * Prefixes name with Config.resourcePaths[0], opens it through Config.openResource and hands
    * the stream to readBlock; any failure returns null.
    */
   public static byte[] loadResource(String name, boolean masked, int headerSize) {
      StringBuffer path;
      (path = new StringBuffer()).append(Config.resourcePaths[0]);
      path.append(name);

      try {
         return readBlock(Config.openResource(path.toString()), masked, headerSize, (byte[])null);
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Makes one read of up to count bytes into a fresh array; a null stream or a negative count
    * returns null through the catch.
    */
   public static byte[] readBytes(InputStream stream, int count) {
      try {
         byte[] data = new byte[count];
         stream.read(data, 0, count);
         return data;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * The separator is taken as one character, since the text resumes at index + 1. Empty pieces
    * between adjacent separators are kept and a trailing empty piece is dropped, so "a,,b," gives
    * "a", "", "b".
    */
   private static void splitInto(Vector parts, String text, String separator) {
      int index;
      while(true) {
         index = text.indexOf(separator);
         if (index == -1) {
            break;
         }

         parts.addElement(text.substring(0, index));
         text = text.substring(index + 1, text.length());
      }

      if (text.length() != 0) {
         parts.addElement(text);
      }

   }

   /**
    * Copies splitInto's Vector into an array; the empty string gives an empty array.
    */
   public static String[] split(String text, String separator) {
      Vector parts;
      splitInto(parts = new Vector(), text, separator);
      int size;
      String[] result = new String[size = parts.size()];

      for(int i = 0; i < size; ++i) {
         result[i] = (String)parts.elementAt(i);
      }

      return result;
   }

   /**
    * Keeps exactly two decimals by cutting, not rounding: 3.14159 gives "3.14", 2.999 gives
    * "2.99", and 2.5, whose fraction "5" is short, gives "2.50".
    */
   public static String formatFloat(float value) {
      int digits = 2;
      StringBuffer buffer = new StringBuffer();
      String text = Float.toString(value);
      int dotIndex = text.indexOf(".");
      if (-1 == dotIndex) {
         buffer.append(text);
         buffer.append(".");
         buffer.append("00");
      } else {
         buffer.append(text.substring(0, dotIndex));
         buffer.append(".");
         String fraction = text.substring(dotIndex + 1, text.length());
         if (fraction.length() > digits) {
            buffer.append(fraction.substring(0, digits));
         } else if (fraction.length() < digits) {
            buffer.append(fraction.substring(0, fraction.length()));
            buffer.append(0);
         } else {
            buffer.append(fraction);
         }
      }

      return buffer.toString();
   }

   /**
    * In MIDP an anchor of 0 means TOP | LEFT, so x and y are the text's top-left corner; the other
    * text helpers pass 0 too.
    */
   public static void drawText(Graphics graphics, String text, int x, int y, int color) {
      graphics.setColor(color);
      graphics.drawString(text, x, y, 0);
   }

   public static void drawWhiteText(Graphics graphics, String text, int x, int y) {
      graphics.setColor(GameConfig.colorWhite);
      graphics.drawString(text, x, y, 0);
   }

   /**
    * The black copy is drawn first, one pixel right and down, so the shadow shows only where it
    * sticks out below and to the right of the coloured text.
    */
   public static void drawShadowedString(Graphics graphics, String text, int x, int y, int color) {
      graphics.setColor(0);
      graphics.drawString(text, x + 1, y + 1, 0);
      graphics.setColor(color);
      graphics.drawString(text, x, y, 0);
   }

   /**
    * Leaves the font and the text colour set on graphics for later calls.
    */
   public static void drawFontShadowedString(Graphics graphics, String text, int x, int y, Font font, int color, int shadowColor) {
      graphics.setFont(font);
      graphics.setColor(shadowColor);
      graphics.drawString(text, x + 1, y + 1, 0);
      graphics.setColor(color);
      graphics.drawString(text, x, y, 0);
   }

   /**
    * Stores the value big-endian: 0x01020304 becomes bytes 1, 2, 3, 4, the order readInt reads
    * back.
    */
   public static void writeInt(byte[] buf, int offset, int value) {
      buf[offset] = (byte)(value >> 24);
      buf[offset + 1] = (byte)(value >> 16 & 255);
      buf[offset + 2] = (byte)(value >> 8 & 255);
      buf[offset + 3] = (byte)value;
   }

   /**
    * The & 0xFF masks stop each byte's sign from spreading into higher bits, so bytes 0xFF 0x00
    * 0x00 0x01 give -16777215.
    */
   public static int readInt(byte[] buf, int offset) {
      return ((buf[offset] & 0xFF) << 24) |
             ((buf[offset + 1] & 0xFF) << 16) |
             ((buf[offset + 2] & 0xFF) << 8) |
             ((buf[offset + 3] & 0xFF));
   }

   /**
    * Reads big-endian and signed: bytes 0x80 0x00 give -32768, which unsignedShort turns into
    * 32768.
    */
   public static short readShort(byte[] b, int offset) {
      return (short)(((b[offset] & 255) << 8) | (b[offset + 1] & 255));
   }

   public static void writeShort(byte[] b, int offset, short value) {
      b[offset] = (byte)((value >> 8) & 0xFF);
      b[offset + 1] = (byte)(value & 0xFF);
   }

   /**
    * Bounds are inclusive and come in left, right, top, bottom order, so a point on right or
    * bottom counts as inside.
    */
   public static boolean isInside(int x, int y, int left, int right, int top, int bottom) {
      return x < left || x > right || y < top || y > bottom ? false : true;
   }

   /**
    * MIDP drawRect covers width + 1 by height + 1 pixels, so drawModifiedBar's outline of width 20
    * spans 21 pixels.
    */
   public static void drawRect(Graphics graphics, int x, int y, int width, int height, int color) {
      graphics.setColor(color);
      graphics.drawRect(x, y, width, height);
   }

   public static void fillRect(Graphics graphics, int x, int y, int width, int height, int color) {
      graphics.setColor(color);
      graphics.fillRect(x, y, width, height);
   }

   /**
    * Shifting left and then unsigned right clears bit 31, so for a positive bound the remainder
    * lies in 0..bound - 1; bound 0 throws ArithmeticException.
    */
   public static int nextRandom(int bound) {
      return (random.nextInt() << 1 >>> 1) % bound;
   }

   /**
    * min is inclusive and max exclusive: (5, 8) gives 5, 6 or 7, and min == max throws through
    * nextRandom.
    */
   public static int randomRange(int min, int max) {
      return min + nextRandom(max - min);
   }

   /**
    * Reads a byte as 0..255, so -1 gives 255.
    */
   public static int toUnsigned(byte value) {
      return value < 0 ? value + 256 : value;
   }

   public static short toUnsignedShort(byte value) {
      return value < 0 ? (short)(value + 256) : (short)value;
   }

   /**
    * Reads a short as 0..65535, so -1 gives 65535.
    */
   public static int unsignedShort(short value) {
      return value < 0 ? value + 65536 : value;
   }

   /**
    * Empty text counts as numeric, and a leading '-' is accepted by Long.parseLong. Texts longer
    * than 19 characters have their first 18 characters parsed and the rest checked as digits, so
    * nothing can overflow a long.
    */
   public static boolean isNumeric(String text) {
      // A null text throws inside the try and returns false.
      try {
         if (0 == text.length()) {
            return true;
         } else {
            if (text.length() > 19) {
               Long.parseLong(text.substring(0, 18));
               for (int i = 18; i < text.length(); ++i) {
                  if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                     return false;
                  }
               }
            } else {
               Long.parseLong(text);
            }

            return true;
         }
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * The background is drawn before max is checked, and max 0 is treated as 1 so the division
    * cannot fail. The fill is width * value / max pixels, at least one for any positive value:
    * width 50, value 1 and max 200 give 0, raised to 1. The black outline, width + 1 wide,
    * encloses the fill that starts at x + 1.
    */
   public static void drawProgressBar(Graphics graphics, int x, int y, int width, int height, int value, int max, int fillColor, int backColor, boolean flag) {
      graphics.setColor(backColor);
      graphics.fillRect(x + 1, y + 1, width, height - 1);
      if (0 == max) {
         max = 1;
      }

      graphics.setColor(fillColor);
      int filled;
      if ((filled = width * value / max) == 0 && value > 0) {
         filled = 1;
      }

      graphics.fillRect(x + 1, y + 1, filled, height - 1);
      graphics.setColor(0);
      graphics.drawRect(x, y, width + 1, height);
   }

   // Draws a 20 pixel wide bar whose maximum is changed by modifier; a raised maximum is outlined, a lowered one shaded.
   public static void drawModifiedBar(Graphics graphics, int x, int y, int width, int height, int max, int value, int color, int modifier) {
      drawRect(graphics, x, y, 20, height, 0);
      fillRect(graphics, x + 1, y + 1, 19, height - 1, 4079166);
      // This is the changed part's share of 20 pixels out of max + |modifier|: max 80 and modifier
      // 20 give 20 * 20 / 100 = 4 pixels.
      int modifierWidth = scale(20, max + Math.abs(modifier), Math.abs(modifier));
      if (modifier > 0) {
         graphics.setColor(GameConfig.colorOf(GameConfig.indexOrange));
         int right = x + 20;
         int bottom = y + height;
         graphics.drawLine(right, y, right - modifierWidth, y);
         graphics.drawLine(right, y, right, bottom);
         graphics.drawLine(right, bottom, right - modifierWidth, bottom);
      } else if (modifier < 0) {
         fillRect(graphics, x + 20 - modifierWidth, y, modifierWidth, height, 11053224);
      }

      // A lowered maximum shrinks the fillable width by the shaded part, and the value is scaled
      // against max + modifier. Max 80, modifier -20 and value 30 give modifierWidth 4, barWidth
      // 15 and 30 * 15 / 60 = 7 pixels.
      int barWidth = modifier < 0 ? 19 - modifierWidth : 19;
      int filled = scale(barWidth, max + modifier, value);
      if (filled == 0 && value > 0) {
         filled = 1;
      }

      fillRect(graphics, x + 1, y + 1, filled, height - 1, color);
   }

   /**
    * The fill always covers the area; only bit value 2 of flags adds four nested outlines, each
    * one pixel further in, and the four corner sprites.
    */
   public static void drawPanel(Graphics graphics, int x, int y, int width, int height, int flags, int color) {
      graphics.setColor(color);
      graphics.fillRect(x, y, width, height);
      if ((flags & 2) != 0) {
         drawRect(graphics, x, y, width - 1, height, GameConfig.frameOuterColor);
         drawRect(graphics, x + 1, y + 1, width - 3, height - 2, GameConfig.frameMiddleColor);
         drawRect(graphics, x + 2, y + 2, width - 5, height - 4, GameConfig.frameInnerColor);
         drawRect(graphics, x + 3, y + 3, width - 7, height - 6, GameConfig.frameOuterColor);
         // bottom is one pixel lower than height alone would give, so the lower corners end on row
         // y + height, the last row of the outermost rectangle.
         int right = x + width - cornerSprite.getWidth();
         int bottom = y + height - cornerSprite.getHeight() + 1;
         cornerSprite.paintAt(graphics, x, y, 0);
         cornerSprite.paintAt(graphics, right, y, 5);
         cornerSprite.paintAt(graphics, x, bottom, 6);
         cornerSprite.paintAt(graphics, right, bottom, 3);
      }

   }

   // Draws the last two decimal digits of number; the tens digit only when it is not zero.
   public static void drawNumber(Graphics graphics, int x, int y, int number) {
      // Only the last two digits count, and y is the digits' bottom edge. 123 draws "23" with the
      // ones digit 5 pixels to the right, and 105 draws only "5"; each digit is the sprite frame
      // of that index.
      int tens = number % 100 / 10;
      int ones = number % 10;
      if (tens > 0) {
         digitSprite.frameIndex = (short)tens;
         digitSprite.paintAt(graphics, x, y - digitSprite.getHeight(), 0);
         digitSprite.frameIndex = (short)ones;
         digitSprite.paintAt(graphics, x + 5, y - digitSprite.getHeight(), 0);
      } else {
         digitSprite.frameIndex = (short)ones;
         digitSprite.paintAt(graphics, x, y - digitSprite.getHeight(), 0);
      }

   }

   /**
    * A null buffer starts a new one, so a chain can begin from null, as formatTime does.
    */
   public static StringBuffer appendString(StringBuffer buffer, String text) {
      if (null == buffer) {
         buffer = new StringBuffer();
      }

      buffer.append(text);
      return buffer;
   }

   public static StringBuffer appendNumber(StringBuffer buffer, long number) {
      if (null == buffer) {
         buffer = new StringBuffer();
      }

      buffer.append(number);
      return buffer;
   }

   /**
    * Paints the end sprite at x, then the middle sprite through drawCell over width less two end
    * widths, then the end sprite again flush with the right edge with last argument 2. frame
    * selects the frame of both sprites.
    */
   public static void drawBar(Graphics graphics, int x, int y, int width, byte frame) {
      barEndSprite.paintFrame(graphics, x, y, frame, 0);
      barMiddleSprite.drawCell(x + barEndSprite.getWidth(), y, width - (barEndSprite.getWidth() << 1), frame, 0, graphics);
      barEndSprite.paintFrame(graphics, x + width - barEndSprite.getWidth(), y, frame, 2);
   }

   /**
    * fullWidth 0 selects the complete bar: both caps with the middle between them.
    */
   public static void drawStretched(Graphics graphics, Sprite cap, Sprite middle, int x, int y, int width) {
      drawPartialStretched(graphics, cap, middle, x, y, width, 0);
   }

   /**
    * With fullWidth non-zero, width is the filled part of a bar fullWidth wide. The middle runs
    * from the left cap to x + width, and the right cap appears only once width passes fullWidth
    * less one cap width: cap 4, fullWidth 40 and width 38 draw it (38 > 36), width 30 does not.
    */
   public static void drawPartialStretched(Graphics graphics, Sprite cap, Sprite middle, int x, int y, int width, int fullWidth) {
      if (width > 0) {
         cap.paintAt(graphics, x, y, 0);
      }

      if (fullWidth == 0) {
         middle.paintStretched(x + cap.getWidth(), y, width - (cap.getWidth() << 1), 0, graphics);
         cap.paintAt(graphics, x + width - cap.getWidth(), y, 2);
      } else {
         if (width > cap.getWidth()) {
            middle.paintStretched(x + cap.getWidth(), y, width - cap.getWidth(), 0, graphics);
         }

         if (width > fullWidth - cap.getWidth()) {
            cap.paintAt(graphics, x + fullWidth - cap.getWidth(), y, 2);
         }
      }

   }

   /**
    * Must run before drawPanel is called with flag 2, which reads cornerSprite.
    */
   public static void initFrameSprite() {
      cornerSprite = new Sprite(5671616, 0);
   }

   /**
    * Fills the area inset by one pixel through drawPanel without a frame. It then draws lightColor
    * along the top and left edges and shadowColor along the right and bottom edges.
    */
   public static void drawBevelPanel(Graphics graphics, int x, int y, int width, int height, int fillColor, int lightColor, int shadowColor) {
      drawPanel(graphics, x + 1, y + 1, width - 2, height - 2, 0, fillColor);
      graphics.setColor(lightColor);
      graphics.drawLine(x, y, x + width - 2, y);
      graphics.drawLine(x, y + 1, x, y + height - 2);
      graphics.setColor(shadowColor);
      graphics.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 1);
      graphics.drawLine(x + 1, y + height - 1, x + width - 1, y + height - 1);
   }

   /**
    * Copies count elements of list.items starting at offset; every element must be a Value, and an
    * index past the end throws from Vector.elementAt.
    */
   public static Value[] sliceValues(int count, int offset, PacketList list) {
      Value[] values = new Value[count];

      for(int i = 0; i < count; ++i) {
         values[i] = (Value)list.items.elementAt(i + offset);
      }

      return values;
   }

   public static String abbreviate(String text, int limit) {
      // Text longer than limit characters becomes its first limit - 1 followed by "...": limit 5
      // and "abcdef" give "abcd...".
      if (text.length() > limit) {
         return new StringBuffer().append(text.substring(0, limit - 1)).append("...").toString();
      }

      return text;
   }

   /**
    * Splits at each ',' into StringBuffers; empty pieces between commas are kept and a trailing
    * empty piece is dropped.
    */
   private static Vector splitChars(char[] chars, char separator) {
      Vector parts = new Vector();
      StringBuffer part = new StringBuffer();

      for(int i = 0; i < chars.length; ++i) {
         if (',' == chars[i]) {
            parts.addElement(part);
            part = new StringBuffer();
         } else {
            part.append(chars[i]);
         }
      }

      if (part.length() > 0) {
         parts.addElement(part);
      }

      return parts;
   }

   // Expands "$n", "$p", "$r", "$s<...>" and "$m<...>" tags; "$m" tags are collected into links when given.
   public static StringBuffer formatRich(StringValue source, Vector links) {
      StringBuffer result = new StringBuffer();
      StringBuffer text = source.buffer;
      // Counts every '_' before the current position; each "$m" link stores the count seen so far
      // as its fifth value.
      int underscoreCount = 0;
      int length = text.length();
      int start = 0;

      for(int pos = 0; pos < length; ++pos) {
         char current = text.charAt(pos);
         if ('_' == current) {
            ++underscoreCount;
         } else if ('$' == current) {
            char[] chunk = new char[pos - start];
            text.getChars(start, pos, chunk, 0);
            result.append(chunk);
            start = pos;
            char tag = text.charAt(pos + 1);
            if ('n' == tag) {
               result.append(GameState.player.getName());
               start += 2;
            } else if ('s' != tag && 'm' != tag) {
               if (text.charAt(pos + 1) == 'p') {
                  result.append(GameState.player.getKindName());
                  start += 2;
               } else if (text.charAt(pos + 1) == 'r') {
                  result.append(GameState.player.getDescription());
                  start += 2;
               }
            } else {
               // Scans from the '$' to the closing '>'. Arguments start three characters after the
               // '$', so the forms are "$s<a,b>" and "$m<x,y,z,label>".
               for(; start < length && text.charAt(start) != '>'; ++start) {
               }

               // Without a closing '>', start reaches length, and the tag and everything after it
               // are left out of the result.
               if (start != length) {
                  char[] argChars = new char[start - pos - 3];
                  text.getChars(pos + 3, start, argChars, 0);
                  Vector args = splitChars(argChars, ',');
                  // "$s<his,her>" yields "his" when Hero.parityOf of player attribute 6 is 0, and
                  // "her" otherwise.
                  if ('s' == tag) {
                     if (Hero.parityOf(GameState.player.getAttribute((byte)6)) == 0) {
                        result.append(args.elementAt(0));
                     } else {
                        result.append(args.elementAt(1));
                     }
                  } else if (links != null) {
                     // The link holds three parsed ints, a label (the fourth argument or a default
                     // literal) and the underscore count. A non-numeric argument throws
                     // NumberFormatException out of this method. The label is shown between "*4"
                     // and "*0" markup codes, and with links null an "$m" tag produces no text.
                     Value[] link = new Value[5];

                     for(int i = 0; i < 3; ++i) {
                        link[i] = new IntValue(Integer.parseInt(args.elementAt(i).toString()));
                     }

                     if (args.size() < 4) {
                        link[3] = new StringValue("寻路");
                     } else {
                        link[3] = new StringValue(args.elementAt(3).toString());
                     }

                     link[4] = new IntValue(underscoreCount);
                     links.addElement(link);
                     result.append("*4");
                     result.append(link[3].toString());
                     result.append("*0");
                  }

                  // pos moves to the '>' and start past it, so scanning resumes after the tag.
                  pos = start;
                  ++start;
               }
            }
         }
      }

      // Copies the text after the last tag or flushed '$'.
      if (start < length) {
         char[] rest = new char[length - start];
         text.getChars(start, length, rest, 0);
         result.append(rest);
      }

      return result;
   }

   /**
    * Hours and minutes each get their suffix character and are left out when zero; leftover
    * seconds are dropped. 3725 gives 1 hour and 2 minutes, while 45 or any value below 60 gives an
    * empty string.
    */
   public static String formatDuration(int seconds) {
      if (seconds <= 0) {
         return "";
      } else {
         StringBuffer buffer = new StringBuffer();
         int hours;
         if ((hours = seconds / 3600) > 0) {
            buffer.append(hours);
            buffer.append("\u65f6");
         }

         int minutes;
         if ((minutes = seconds % 3600 / 60) > 0) {
            buffer.append(minutes);
            buffer.append("\u5206");
         }

         return buffer.toString();
      }
   }

   /**
    * Zero-pads each field to two digits, so 3725 gives "01:02:05"; hours above 99 print in full.
    */
   public static String formatTime(int seconds) {
      new StringBuffer();
      int hours = seconds / 3600;
      int minutes = seconds % 3600 / 60;
      int secs = seconds % 3600 % 60;
      StringBuffer buffer;
      if (hours > 9) {
         buffer = appendString((StringBuffer)null, (new StringBuffer()).append(hours).append(":").toString());
      } else {
         buffer = appendString((StringBuffer)null, (new StringBuffer()).append("0").append(hours).append(":").toString());
      }

      if (minutes > 9) {
         buffer = appendString(buffer, (new StringBuffer()).append(minutes).append(":").toString());
      } else {
         buffer = appendString(buffer, (new StringBuffer()).append("0").append(minutes).append(":").toString());
      }

      if (secs > 9) {
         buffer = appendNumber(buffer, (long)secs);
      } else {
         buffer = appendString(buffer, (new StringBuffer()).append("0").append(secs).toString());
      }

      return buffer.toString();
   }

   // Renders the text black on white and derives a row count from the first and last non-white pixels.
   public static int measureInkHeight(Font font, String text) {
      int width = font.stringWidth(text);
      int height = font.getHeight();
      Image image = Image.createImage(width, height);
      Graphics graphics;
      (graphics = image.getGraphics()).setColor(16777215);
      graphics.fillRect(0, 0, width, height);
      graphics.setColor(0);
      graphics.setFont(font);
      graphics.drawString(text, 0, 0, 0);
      int[] pixels = new int[width * height];
      image.getRGB(pixels, 0, width, 0, 0, width, height);
      int length = pixels.length;
      int first = 0;
      int last = length - 1;

      // Image.getRGB returns ARGB, so -1 is opaque white; first becomes the first inked pixel, or
      // length when there is none.
      for(; first < length && pixels[first] == -1; ++first) {
      }

      for(; last > 0 && last < length && pixels[last] == -1; --last) {
      }

      return (length - last) / width - first / width;
   }

   /**
    * Only the low four digits of code count: 12345 gives (3000000 + 23 * 10000 + 1616) * 100 + 45
    * = 323161645.
    */
   public static int encodeSpriteKey(int code) {
      return (3000000 + code % 10000 / 100 * 10000 + 1616) * 100 + code % 100;
   }

   /**
    * Uses the same derivation as encodeSpriteKey but keeps id and frame apart: 12345 gives new
    * Sprite(3231616, 45).
    */
   public static Sprite decodeDate(int code) {
      int frame = code % 100;
      int id = 3000000 + code % 10000 / 100 * 10000 + 1616;
      return new Sprite(id, frame);
   }

   /**
    * Returns 0 to 8 from the signs of the x and y differences. Entry i of the tables in the static
    * block below is the unit step for code i. For example, moving right and down (toX > fromX, toY
    * > fromY) gives 7 with step (1, 1), and equal points give 8.
    */
   public static byte direction(int fromX, int fromY, int toX, int toY) {
      if (fromX < toX) {
         if (fromY < toY) {
            return 7;
         } else if (fromY > toY) {
            return 5;
         } else {
            return 6;
         }
      } else if (fromX > toX) {
         if (fromY < toY) {
            return 1;
         } else if (fromY > toY) {
            return 3;
         } else {
            return 2;
         }
      } else if (fromY < toY) {
         return 0;
      } else if (fromY > toY) {
         return 4;
      } else {
         return 8;
      }
   }

   public static String intToString(int value) {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append(value);
      return buffer.toString();
   }

   /**
    * Returns value * length / max as an int, truncated toward zero; max 0 gives 0 instead of
    * throwing.
    */
   public static int scale(int length, int max, int value) {
      if (max == 0) {
         return 0;
      } else {
         return value * length / max;
      }
   }

   static {
      byte[] directionX = new byte[]{0, -1, -1, -1, 0, 1, 1, 1, 0};
      byte[] directionY = new byte[]{1, 1, 0, -1, -1, -1, 0, 1, 0};
      new Vector();
      new Vector();
      new Vector();
   }
}
