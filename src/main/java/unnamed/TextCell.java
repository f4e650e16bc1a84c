/*
 * Holds one line of text as a char array inside a box with padding, colors and alignment. paint
 * fills the box when ColorUtil reports the background color as set, then draws the text at an
 * anchor chosen from the alignment. getTextWidth and getTextHeight give the padded size, so font
 * and text must be set before they are called.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextCell
{
	public int left;
	public int top;
	public int width;
	public int height;

	public int hPad=0;
	public int vPad=1;


	protected char[] chars;
	public Font font;
	public int foreColor=0xff000000;
	public int backColor=0xffffff;
	public byte hAlign=Graphics.LEFT;
	public byte vAlign=Graphics.TOP;

	public TextCell()
	{
	}

	public void setText(String text)
	{
		int length=text.length();
		char[] chars=new char[length];

		text.getChars(0,length,chars,0);

		this.chars=chars;
	}

	public String getText()
	{
		String s=new String(this.chars);
		return s;
	}

	public void paint(Graphics g)
	{
		// Paint background
		if(ColorUtil.hasColor(this.backColor))
		{
			g.setColor(this.backColor);
			g.fillRect(this.left,this.top,
				this.width,this.height);
		}

		if(this.chars==null)return;

		// Paint text
		g.setFont(this.font);
		g.setColor(this.foreColor);

		int x,y;
		byte anchor;


		// Set X
		if(hAlign==Graphics.LEFT)
			x=this.left+hPad;
		else if(hAlign==Graphics.HCENTER)
			x=this.left+this.width/2;
		else
			x=this.left+this.width-1-hPad;

		// Set Y
		anchor=this.vAlign;
		if(anchor==Graphics.TOP)
			y=this.top+vPad;
		else if(anchor==Graphics.VCENTER)
		{
			// Center vertically, drawn with a top anchor
			y=this.top+(this.height-this.font.getHeight())/2;
			// drawChars does not accept a VCENTER anchor, so y is centered by hand and the text is
			// drawn from the top; for example, height 20 and font height 12 give top+4.
			anchor=Graphics.TOP;
		}
		else
			y=this.top+this.height-1-vPad;


		g.drawChars(this.chars,0,this.chars.length,
			x,y,hAlign|anchor);
	}

	public int getTextWidth()
	{
		// Padding counts on both sides, so hPad<<1 adds 2*hPad.
		return this.font.charsWidth(this.chars,0,this.chars.length)+(hPad<<1);
	}

	public int getTextHeight()
	{
		// Only half the descent below the baseline is counted; for example, font height 14,
		// baseline 11 and vPad 2 give 11+1+4=16.
		int halfDescent=(font.getHeight()-font.getBaselinePosition())/2;

		return this.font.getBaselinePosition()+halfDescent+(vPad<<1);
	}

}
