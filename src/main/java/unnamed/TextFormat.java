/*
 * Lays out marked-up text as a list of positioned elements, wrapping at a width limit, and tracks
 * one selected link. layoutText parses markup and appends elements; paint draws them at an origin
 * that hitTest and the selected-position getters later use. A selection is an inclusive index
 * range, so a link split into several underlined runs with the same linkId is selected as one
 * piece. The link counter, width and height carry over between layoutText calls.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TextFormat
{
	private static final short FIXED_LIMIT = 9900;
	
	private Vector items;
	private short selectedIndex;
	private short selectionEnd;
	private short totalHeight;
	private short maxWidth;
	private short originX;
	private short originY;
	/**
	 * Link id counter, kept across layoutText calls.
	 */
	private int currentLinkId;

	public static int HIT_RESULT = -1;

	public TextFormat()
	{
		this.items = new Vector(1);
	}

	/**
	 * Returns 9900 whatever id is given.
	 */
	public static int getFixedLimit(int id)
	{
		return FIXED_LIMIT;
	}
	
	/**
	 * Builds image markup for layoutText, whose first number becomes the link id, second the image
	 * id, third the link target: format(5, 3, 2, 0) gives "#(5,32)", format(5, 3, 2, 7) gives
	 * "#(5,32,7)".
	 */
	public static String format(int type, int parmUnit, int parmBin, int linkId)
	{
		StringBuffer tag = new StringBuffer("#(");
		tag.append(type);
		tag.append(",");
		tag.append(parmUnit * 10 + parmBin);
		if(linkId != 0)
		{
			tag.append(",");
			tag.append(linkId);
			tag.append(")");
			return tag.toString();
		}
		tag.append(")");
		return tag.toString();
	}
	
	
	/**
	 * buildRefTag(12, 3) gives "#(0,1203)": link id 0, so not selectable, and image id 1203, which
	 * ImageElement decodes from 120 with badge level 2.
	 */
	public static String buildRefTag(int dataId, int textIndex)
	{
		StringBuffer tag = new StringBuffer("#(0,");
		tag.append(dataId * 100 + textIndex);
		tag.append(")");
		return tag.toString();
	}

	/**
	 * Pads to the two digits layoutText reads as an animated icon: 7 gives "#07".
	 */
	public static String buildIndexTag(int textIndex)
	{
		StringBuffer tag = new StringBuffer("#");
		if(textIndex < 10)
		{
			tag.append("0");
			tag.append(textIndex);
		}
		else
		{
			tag.append(textIndex);
		}
		return tag.toString();
	}

	/**
	 * Walks back to the nearest element with a non-zero linkId, then for an underlined run widens
	 * the start over adjacent underlined runs sharing its linkId. With no earlier link it returns
	 * false and keeps the selection.
	 */
	final public boolean selectPrevious()
	{
		Element e;
		for (int i = this.selectedIndex - 1; i >= 0; i--)
		{
			if (0 != (e = (Element) this.items.elementAt(i)).linkId)
			{
				this.selectionEnd = (short) i;
				this.selectedIndex = selectionEnd;
				if (e.isUnderlined())
				{
					Element neighbour;
					for (int j = selectionEnd - 1; j >= 0
							&& (neighbour = (Element) items.elementAt(j))
									.isUnderlined(); j--)
					{
						if (neighbour.linkId != e.linkId)
						{
							break;
						}
						else
						{
							selectedIndex--;
						}
					}
				}
				return true;
			}
		}
		return false;
	}
	
	public final boolean selectNext()
	{
		// Starts after selectionEnd, so the rest of a multi-run link is skipped.
		return this.selectFrom(this.selectionEnd + 1);
	}

	private boolean selectFirst()
	{
		return this.selectFrom(0);
	}

	/**
	 * Forward twin of selectPrevious, widening the end over following underlined runs with the
	 * same linkId.
	 */
	private boolean selectFrom(int from)
	{
		Element e;
		for (int i = from; i < this.items.size(); i++)
		{
			if (0 != (e = (Element) this.items.elementAt(i)).linkId)
			{
				this.selectedIndex = (short) i;
				this.selectionEnd = selectedIndex;
				if (e.isUnderlined())
				{
					Element neighbour;
					for (int j = selectedIndex + 1; j < this.items.size()
							&& (neighbour = (Element) this.items.elementAt(j))
									.isUnderlined(); j++)
					{
						if (neighbour.linkId != e.linkId)
						{
							break;
						}
						else
						{
							this.selectionEnd++;
						}
					}
				}	
				return true;
			}
		}
		return false;
	}

	public final int getSelectedX()
	{
		// An index past the list, as on an empty list or after removeLast, yields 0.
		if (this.selectedIndex >= items.size())
		{
			return 0;
		}
		Element e = (Element) this.items.elementAt(this.selectedIndex);
		// Centre of the selected element in screen coordinates, using the origin from the last
		// paint or layout.
		return this.originX + e.posX + e.getWidth() / 2;
	}

	public final int getSelectedY()
	{
		if (this.selectedIndex >= this.items.size())
		{
			return 0;
		}
		Element e = (Element) this.items.elementAt(this.selectedIndex);
		return this.originY + e.posY + Config.lineHeight
				/ 2;
	}

	public final int getTextWidth()
	{
		return this.maxWidth;
	}

	public final int getHeight()
	{
		return this.totalHeight;
	}

	public final int getWidth()
	{
		// Returns the layout's x origin, not a width.
		return this.originX;
	}

	public final int getTextTop()
	{
		return this.originY;
	}

	public final int getSpan()
	{
		if (this.selectedIndex >= this.items.size()) return 0;
		return ((Element) this.items.elementAt(this.selectedIndex)).linkId;
	}

	public final boolean isTextSelected()
	{
		if (this.selectedIndex >= this.items.size())
		{
			return false;
		}
		Element e;
		return (e = (Element) this.items.elementAt(this.selectedIndex)) instanceof TextElement;
	}
	
	public final String getSelectedText()
	{
		if (this.isTextSelected())
		{
			String result = "";
			// Joins the texts of all runs in the range, so a wrapped link comes back as one
			// string.
			for (int i = selectedIndex; i <= selectionEnd; i++)
			{
				TextElement e = (TextElement) this.items.elementAt(i);
				result = result + e.text;
			}
			return result;
		}
		return null;
	}

	public final int getSelectedLinkTarget()
	{
		if (this.selectedIndex >= this.items.size())
		{
			return 0;
		}
		return ((Element) this.items.elementAt(this.selectedIndex)).linkTarget;
	}

	public int paint(Graphics g, int x, int y, boolean drawSelection)
	{
		Element element;
		originX = (short) x;
		originY = (short) y;
		int size = this.items.size();
		if(drawSelection)
		{
			// Highlights go first so the text is painted over them.
			for (int i = this.selectedIndex; i <= this.selectionEnd; i++)
			{
				// Guards a selection left past the end by removeLast.
				if(i< size)
				{
					if((element = (Element)items.elementAt(i)).isUnderlined())
					{
						element.paintHighlight(g, originX, originY);
					}
				}
			}
		}
		for(int j = 0; j < size; j++)
		{
			(element = (Element)this.items.elementAt(j)).paint(g, originX, originY);
		}
		if(drawSelection && this.selectedIndex < size)
		{
			// The outline of the first selected element comes last, over the text; underlined runs
			// skip it.
			element = (Element)items.elementAt(selectedIndex);
			if(0 != element.linkId)
			{
				element.paintBackground(g, originX, originY);
			}
		}
		return totalHeight;
	}

	final public void removeLast()
	{
		if (this.items.size() > 0)
		{
			this.items.removeElementAt(this.items.size() - 1);
		}
	}

	public final void alignNewItems(String text, int maxWidth, int alignX, int x, int y)
	{
		int firstNew = this.items.size();
		// The shift makes the width layoutText returns end at alignX: a one-line run 40 wide with
		// alignX 100 moves right by 60; wrapped text counts as the full wrap limit.
		int shift = alignX - ((Point) this.layoutText(text, maxWidth, 0, x, y)).x;

		for (int i = firstNew; i < this.items.size(); i++)
		{
			Element element = (Element) this.items.elementAt(i);
			element.posX += shift;
		}

	}

	private void appendWrapped(String text, Point cursor, int maxWidth, byte color,
								boolean underlined, int linkId)
	{
		TextElement head,element;
		int textWidth;
		if ((textWidth = Config.smallFont.stringWidth(text)) + cursor.x > maxWidth)
		{
			// only the last character moves to the next line
			if (text.length() > 1)
			{
				head = new TextElement(cursor.x, cursor.y, text.substring(0,
						text.length() - 1), GameConfig.colorOf(color),
						underlined, linkId);
				this.items.addElement(head);
			}

			cursor.x = 0;
			cursor.y += Config.lineHeight;
			// A wrap records the full limit as the width used so far.
			this.maxWidth = (short) maxWidth;
			element = new TextElement(cursor.x, cursor.y,
					text.substring(text.length() - 1, text.length()),
					GameConfig.colorOf(color), underlined, linkId);
			this.items.addElement(element);
			cursor.x += element.getWidth();
		}
		else
		{
			element = new TextElement(cursor.x, cursor.y, text,
					GameConfig.colorOf(color), underlined, linkId);
			this.items.addElement(element);
			cursor.x += element.getWidth();
		}

	}

	public final void addImage(int imageId, int x)
	{
		ImageElement element;
		(element = new ImageElement(imageId, 0)).setPosition(x, 0);
		this.items.addElement(element);
		// The image sits at (x, 0) with link id 0, so it is never selected; its height, at least
		// one line, replaces totalHeight, which layoutText then uses as the last line's height.
		this.totalHeight = (short) Math.max(Config.lineHeight, element.image.getHeight());
	}

	// Markup: "#(a,b[,c])" inserts an image (or "#(a,name.b)" a named link),
	// "#NN" an animated icon, "#~" toggles a link and "*N" sets the color.
	public final Point layoutText(String text, int maxWidth, int startX,int x, int y)
	{
		originX = (short) x;
		originY = (short) y;
		Point cursor = new Point(startX, 0);
		// Start of plain text not yet emitted; each markup element flushes it first.
		int segmentStart = 0;
		byte color = 0;
		int length = text.length();
		boolean underlined = false;

		for (int j = 0; j < length; j++)
		{
			char next = text.charAt(j);
			if ('#' == next)
			{
				if ((j + 1) < length)
				{
					char na = text.charAt(j + 1);
					if ('(' == na)
					{
						int p;
						if ((p = j + 1 + 1) < length)
						{
							boolean isImage = false;
							int[] imgArgs = new int[3];
							String nameStr = "";
							int argIndex = 0;
							int k = j + 1 + 1;
							while (k < length)
							{
								char ch;
								if (')' != (ch = text.charAt(k)))
								{
									if (',' == ch)
									{
										String piece = text.substring(p, k);
										try
										{
											// A non-number before a comma ends parsing with
											// isImage false, so the markup is laid out as plain
											// text.
											imgArgs[argIndex++] = Integer
													.parseInt(piece);
											p = k + 1;
											k++;
										}
										catch (NumberFormatException ex)
										{
											break;
										}
									}
									else
									{
										// A dot makes the text before it a name: "#(5,Shop.0)"
										// yields a TextElement "Shop" with link id 5 instead of an
										// image.
										if ('.' == ch)
										{
											nameStr = text.substring(p, k);
											p = k + 1;
										}

										k++;
									}
								}
								else
								{
									String piece = text.substring(p, k);

									try
									{
										// An empty or non-number last piece, as in "#()", also
										// leaves the markup as plain text.
										imgArgs[argIndex] = Integer
												.parseInt(piece);
									}
									catch (NumberFormatException ex)
									{
										break;
									}

									isImage = true;
									Element nameElement;
									if (segmentStart < j)
									{
										this.appendWrapped(text.substring(
												segmentStart, j), cursor, maxWidth, color,
												underlined, currentLinkId);
									}

									ImageElement imageElement = null;
									if (nameStr.length() > 0)
									{
										nameElement = new TextElement(cursor.x, cursor.y,
												nameStr, GameConfig
														.colorOf(color),
												underlined, currentLinkId);
										cursor.x += nameElement.getWidth();
										// Set after construction, so a name is selectable even
										// outside link mode.
										nameElement.linkId = imgArgs[0];
										this.items.addElement(nameElement);
									}
									else
									{
										imageElement = new ImageElement(imgArgs[1],
												imgArgs[0]);
										// An image that does not fit starts a new line; it is
										// never split.
										if (cursor.x + imageElement.image.getWidth() > maxWidth)
										{
											cursor.x = 0;
											cursor.y += Config.lineHeight;
											this.maxWidth = (short) maxWidth;
										}

										imageElement.setPosition(cursor.x, cursor.y);
										if (0 != imgArgs[2])
										{
											imageElement.linkTarget = imgArgs[2];
										}

										cursor.x += imageElement.image.getWidth();
										this.items.addElement(imageElement);
									}
									
									j = k;
									segmentStart = k;
									segmentStart++;
									break;
								}
							}

							if (isImage) continue;
						}
					}
					else if ('0' <= na && na <= '9')
					{
						if (j + 2 < length)
						{
							char nb = text.charAt(j + 2);
							// Only two digits form an icon; "#5x" falls through as plain text.
							if ('0' <= nb && nb <= '9')
							{
								AnimatedIcon anim;
								if (segmentStart < j)
								{
									this.appendWrapped(text.substring(segmentStart, j),
											cursor, maxWidth, color, underlined,
											currentLinkId);
								}

								int idx = Integer.parseInt(text.substring(j + 1,
										j + 3));
								anim = new AnimatedIcon(idx);
								if (cursor.x + anim.getWidth() > maxWidth)
								{
									cursor.x = 0;
									cursor.y += Config.lineHeight;
									this.maxWidth = (short) maxWidth;
								}

								anim.setPosition(cursor.x, cursor.y);
								this.items.addElement(anim);
								cursor.x += anim.getWidth();
								j += 2;
								segmentStart = j + 1;
								continue;
							}
						}
					}
					else if ('~' == na)
					{
						if (segmentStart < j)
						{
							this.appendWrapped(text.substring(segmentStart, j), cursor,
									maxWidth, color, underlined, currentLinkId);
						}

						// "#~" turns link mode on and off. currentLinkId serves as the link id, so
						// each link opened without a valid {{id}} takes the next id.
						underlined = !underlined;
						if (underlined)
						{
							// an optional "{{id}}" after "#~" sets the link id
							String piece = "";
							// For "#~{{42}}go", k starts at '4', collects "42" and stops at the
							// first '}' with another after it, so currentLinkId becomes 42, j
							// moves to the second '}' and text resumes at "go".
							int k = j + 4;
							if (j + 2 < length && '{' == text.charAt(j + 2)
									&& j + 3 < length && '{' == text.charAt(j + 3))
							{
								while (k < length - 1)
								{
									if ('}' != text.charAt(k))
									{
										piece += text.charAt(k);
										k++;
									}
									else
									{
										if ('}' != text.charAt(k + 1))
										{
											// A lone '}' discards the id.
											piece = "";
										}

										break;
									}
								}

								// No closing pair before the end discards it too.
								if (k >= length - 1)
								{
									piece = "";
								}
							}

							if (piece.length() > 0)
							{
								try
								{
									currentLinkId = Integer.parseInt(piece);
								}
								catch (NumberFormatException ex)
								{
									currentLinkId++;
								}

								j = k + 1;
							}
							else
							{
								// Without an id only "#~" is consumed, so any "{{...}}" stays as
								// text.
								currentLinkId++;
								j++;
							}
						}
						else
						{
							j++;
						}

						segmentStart = j + 1;
						continue;
					}
				}
			}
			else
			{
				char nc;
				// A star and one digit set the color for later runs, e.g. "*3" picks color 3 via
				// GameConfig.colorOf; a star followed by anything else is text.
				if ('*' == next && (j + 1) < length
						&& Character.isDigit(nc = text.charAt(j + 1)))
				{
					if (segmentStart < j)
					{
						this.appendWrapped(text.substring(segmentStart, j), cursor, maxWidth,
								color, underlined, currentLinkId);
					}

					segmentStart = j + 2;
					color = Byte.parseByte("" + nc);
					++j;
					continue;
				}
			}

			// Wraps per character: if pending text through j overflows, the text before j stays on
			// this line and j opens the next; with nothing pending, as right after markup, only
			// the cursor moves down.
			if (Config.smallFont.stringWidth(text.substring(segmentStart, j + 1)) + cursor.x > maxWidth)
			{
				if (segmentStart < j)
				{
					String line = text.substring(segmentStart, j);
					Element lineElement = new TextElement(cursor.x, cursor.y, line,
							GameConfig.colorOf(color), underlined, currentLinkId);
					this.items.addElement(lineElement);
					segmentStart = j;
				}

				cursor.x = 0;
				cursor.y += Config.lineHeight;
				this.maxWidth = (short) maxWidth;
			}
		}

		if (segmentStart < length)
		{
			String tail = text.substring(segmentStart, length);
			Element tailElement = new TextElement(cursor.x, cursor.y, tail,
					GameConfig.colorOf(color), underlined, currentLinkId);
			cursor.x += tailElement.getWidth();
			this.items.addElement(tailElement);
		}

		// Width is the largest of the earlier value, the wrap limit if a wrap happened, and the
		// last line.
		this.maxWidth = (short) Math.max(this.maxWidth, cursor.x);
		// Lines so far plus the last line's height: one line, or totalHeight when addImage or an
		// earlier layout already set it, so heights add up across calls.
		this.totalHeight = (short) (cursor.y + (this.totalHeight > 0 ? this.totalHeight : Config.lineHeight));
		// Selection restarts at the first link in the whole list, not only among the new items.
		this.selectFirst();
		// Returned x is the wrap limit once text wrapped, else the single line's width.
		return new Point(cursor.y > 0 ? maxWidth : cursor.x, this.totalHeight);
	}

	final public int hitTest(int x, int y)
	{
		Element e = null;
		
		// Screen point to layout coordinates via the origin of the last paint or layout.
		int localX = x - this.originX;
		int localY = y - this.originY;

		int size = this.items.size();
		for (int i = 0; i < size; ++i)
		{
			// The first selectable element containing the point wins; an AnimatedIcon never does,
			// as its contains returns false.
			if (0 != (e = (Element) this.items.elementAt(i)).linkId
			    &&e.contains(localX, localY))
			{
				this.selectedIndex = (short) i;
				this.selectionEnd = this.selectedIndex;

				// For a link, widen the range both ways over adjacent underlined runs with the
				// same linkId.
				if (e.isUnderlined())
				{
					Element neighbour;
					for (int j = i - 1; j >= 0
							&& (neighbour = (Element) this.items
									.elementAt(j)).isUnderlined(); j--)
					{
						if (neighbour.linkId != e.linkId)
						{
							break;
						}
						else
						{
							--this.selectedIndex;
						}
					}

					for (int j = i + 1; j < size
							&& (neighbour = (Element) this.items
									.elementAt(j)).isUnderlined(); j++)
					{
						if (neighbour.linkId != e.linkId)
						{
							break;
						}
						else
						{
							this.selectionEnd++;
						}
					}
				}
				// HIT_RESULT on a hit; a miss returns totalHeight and leaves the selection alone.
				return HIT_RESULT;
			}
		}
		return this.totalHeight;
	}

	final public int findXByText(String text)
	{
		Element element;
		int size = this.items.size();

		for (int i = 0; i < size; ++i)
		{
			// Images and icons report empty text, so findXByText("") can match them.
			if ((element = (Element) this.items.elementAt(i))
					.getText().equals(text))
			{
				return element.posX;
			}
		}

		// 0 when nothing matches, the same as an element at the line start.
		return 0;
	}
}
