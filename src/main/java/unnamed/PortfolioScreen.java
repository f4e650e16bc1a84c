package unnamed;

import com.galronor.j2me.GalroNorMidlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main portfolio screen built from three grid panels (titles, holdings, totals). Their next/prev
 * links form a cycle: titles, then holdings, then totals, then titles again.
 */
public final class PortfolioScreen extends BaseForm
{
	private PortfolioStore store;
	private SyncTask feed;


	// Screen dimensions
	private int margin;

	// Galronor Logo
	private Image logo;

	// Settings
	private boolean connected;


	// Symbol status/indicator (0=idle, 1=loading, 2=done, 3=error)
	private int status;

	// Flag that indicates that the quote table
	// is being refreshed.
	private boolean refreshing=false;

	// Portoflio title - grid panel
	private GridPanel portfolioGrid;

	// Summary of selected portfolio - grid panel
	private GridPanel totalsGrid;
	private TextCell[][] totalsCells;
	private static final String[] totalsLabels =
	{
		"Totals", "-", "-", "-", "-", "-", "-", "-", "0.00", "0.00", "-", "0.00", "0.00"
	};

	// Quotes - grid panel
	private GridPanel holdingsGrid;

	// Holdings grid cells
	private TextCell[] headerCells;
	private static final String[] headerLabels =
	{
		"Ticker", "Price", "Chg %", "Volume", "Time", "Min", "Max", "Open", "Day Gain", "Gain", "Gain %", "Holdings", "Purch. Value"
	};

	/**
	 * Every holdings column index is also used to index totalsCells in updateTable, so
	 * totalsLabels must stay as long as headerLabels.
	 */
	private int columnCount = headerLabels.length;

	// Selected portfolio (or -1 if none)
	private int selectedRow;

	// Flag used to make sure the correct
	// portfolio is active after reloading data
	private int savedRow;

	// All portfolios (cached)
	private String[][][] portfolios;

	// Menu items
	// the first dimension represents
	// the indentation level for menu items
	private static final Object[][] menuItems = {
	{"Portfolios...","Help","About","Quit"},
	{null,new Object[][]{{"Faqs","Terms of Service"}},null,null}
	};

	public PortfolioScreen(FolderScreen frame)
	{
		super(frame);

		store=GalroNorMidlet.instance.resources;
		portfolios=store.loadSymbols();
		connected=store.isFlagSet();
		feed=new SyncTask(this,portfolios);

		// Build menu
		frame.setSoftKeys("Menu","Refresh");
		frame.setItems(menuItems,2);
		this.setFooterVisible(true);

		// Load images
		Image arrowsHor=PortfolioStore.loadImage("/arrowsHor.png");
		Image arrowsVer=PortfolioStore.loadImage("/arrowsVer.png");

		// Panels
		this.portfolioGrid=new GridPanel();
		this.holdingsGrid=new GridPanel();
		this.totalsGrid=new GridPanel();

		// Local variables
		int i,j;

		// Screen dimensions
		int width=this.width;
		boolean small=frame.isSmallScreen();

		// Load logo
		this.logo=frame.getLogoImage();

		// Calculate margin
		if(small)this.margin=2;
		else if(frame.getHeight()>=160)this.margin=4;

		// Top offset of portfolio table
		int y=this.logo.getHeight()+3*this.margin;

		// Top offset of holdings table
		int y2;


		// Portfolio table
		this.portfolioGrid.colGap=0;
		this.portfolioGrid.rowGap=0;

		this.portfolioGrid.setArrows(arrowsHor,null);
		this.portfolioGrid.setArrowGaps(3,3);
		this.portfolioGrid.next=this.holdingsGrid;
		this.portfolioGrid.prev=this.totalsGrid;

		this.portfolioGrid.left=0;
		this.portfolioGrid.top=y;
		this.portfolioGrid.setWidth(width);

		// Portfolio titles
		int length=portfolios.length;

		// Always at least one column, so an empty store still gets the placeholder cell below.
		TextCell[][] table=new TextCell[1][length>0?length:1];

		TextCell cell;

		// When no portfolio data is available
		// add an empty title
		if(length<=0)
		{
			cell=new FocusNode();
			cell.setText("<empty>");
			cell.font=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL);
			cell.foreColor=0xffff0000;
			cell.hPad=2;

			table[0][0]=cell;
		}
		// Portfolio titles
		else
		{
			for(i=0;i<length;i++)
			{
				cell=new FocusNode();
				cell.setText(portfolios[i][0][0]);
				cell.font=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL);
				cell.foreColor=0xff0000ff;
				cell.hPad=2;

				table[0][i]=cell;
			}
		}

		this.portfolioGrid.setCells(table);
		this.portfolioGrid.setHeight(this.portfolioGrid.getContentHeight());


		// Restore selected portfolio
		// from persistent storage
		if(portfolios.length>0)
		{
			// Get the selected portfolio from persistent storage
			byte selected=store.getSelectedPortfolio();
			// The stored index is a byte. Any value outside the loaded portfolios falls back to no
			// selection (-1).
			if(selected>=0&&selected<portfolios.length)
				this.selectRow(selected);
			else
				this.selectRow(-1);
		}
		else
		{
			this.selectRow(-1);
		}


		// Save selected portfolio index
		this.savedRow=this.selectedRow;

		this.totalsCells=new TextCell[1][totalsLabels.length];

		// Create table cells
		for(i=0;i<totalsLabels.length;i++)
		{
			cell=new TextCell();
			cell.setText(totalsLabels[i]);
			cell.font=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL);

			cell.hPad=2;
			cell.vPad=2;

			cell.hAlign=Graphics.RIGHT;

			this.totalsCells[0][i]=cell;
		}

		// Left-align label
		cell=this.totalsCells[0][0];
		cell.hAlign=Graphics.LEFT;

		// Portoflio summary
		this.totalsGrid.colGap=1;
		this.totalsGrid.rowGap=1;

		this.totalsGrid.spacingX=5;
		this.totalsGrid.spacingY=3;

		this.totalsGrid.setArrows(arrowsHor,null);
		this.totalsGrid.setArrowGaps(3,3);
		this.totalsGrid.foreColor=0xff747474;
		this.totalsGrid.next=this.portfolioGrid;
		this.totalsGrid.prev=this.holdingsGrid;

		this.totalsGrid.setWidth(width);

		// Holdings table
		this.holdingsGrid.spacingX=5;
		this.holdingsGrid.spacingY=3;

		this.holdingsGrid.setArrows(arrowsHor,arrowsVer);
		this.holdingsGrid.setArrowGaps(3,2);
		this.holdingsGrid.foreColor=0xff747474;
		this.holdingsGrid.next=this.totalsGrid;
		this.holdingsGrid.prev=this.portfolioGrid;
		this.holdingsGrid.setWidth(width);

		this.holdingsGrid.left=0;

		// Holdings start one pixel above the bottom of the title grid, so the borders overlap. For
		// example, top 40 and height 20 give 59.
		y2=this.portfolioGrid.top;
		y2+=this.portfolioGrid.height;
		y2-=1;

		this.holdingsGrid.top=y2;

		this.headerCells=new TextCell[this.columnCount];

		// Create table headers
		for(i=0;i<this.columnCount;i++)
		{
			cell=new TextCell();
			cell.setText(headerLabels[i]);
			cell.font=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL);
			cell.foreColor=0xff000000;
			cell.backColor=0xfff5f5f5;
			cell.hAlign=Graphics.HCENTER;

			cell.hPad=2;
			cell.vPad=2;

			this.headerCells[i]=cell;
		}

		// Load quotes from persitent storage
		Object[] o=store.loadQuotes();
		// Cached quotes are used only when a portfolio is selected. Any failure while applying
		// them, such as a bad cast or a short row, falls back to placeholder rows.
		if(o!=null&&this.selectedRow>=0)
		{
			try
			{
				this.selectRow(savedRow);
				applyQuotes(o);
			}
			catch(Exception e){o=null;}
		}
		else
		{
			o=null;
		}

		// Reload portfolio
		if(o==null)
		{
			String[][] rows;
			if(this.selectedRow<0)
				rows=new String[1][headerLabels.length];
			else
				rows=this.portfolios[this.selectedRow];

			table=new TextCell[rows.length][this.columnCount];
			// Row 0 of a portfolio holds its title, so portfolio row i maps straight to table row
			// i. The header cells are shared by every table.
			table[0]=this.headerCells;

			for(i=1;i<table.length;i++)
			{
				// Create table cells
				for(j=0;j<this.columnCount;j++)
				{
					cell=new TextCell();
					cell.setText("-");
					cell.hAlign=Graphics.RIGHT;
					cell.font=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
					cell.hPad=2;
					cell.vPad=2;

					table[i][j]=cell;
				}

				// Set ticker color
				cell=table[i][0];
				// Only the ticker is known before quotes arrive. Every other column shows "-".
				cell.setText(rows[i][0]);
				cell.foreColor=0xff0000ff;
				cell.hAlign=Graphics.LEFT;
			}

			this.updateTable(table);
		}

		// Selected grid panel
		this.focused=this.portfolioGrid;
		this.focused.focusGained(0);
	}

	public final void paint(Graphics g)
	{
		g.setColor(0xffffffff);
		g.fillRect(0,0,this.width,this.height);

		// Draw logo
		g.drawImage(this.logo,7,margin,Graphics.TOP|Graphics.LEFT);

		// Draw portfolio
		this.portfolioGrid.paint(g);

		// Draw holdings
		if(!this.refreshing)
		{
			this.totalsGrid.paint(g);
			this.holdingsGrid.paint(g);
		}

		// Animate symbol update
		long time=this.feed.getIdleTime();

		// Check status
		int status=this.feed.getState();
		if(status==1)
		{
			this.status=1;
		}
		else if(status==2 &&
			this.status==1)
		{
			this.status=2;
		}
		else if(status==3 &&
			this.status==1)
		{
			this.status=3;
		}

		// Animate status light
		// Loading
		if(this.status==1)
		{
			// Yellow
			if((time&0x100)==0)this.drawStatusLight(0xffffff00,g);

			// Cancel loading
			if(time>30000)
			{
				this.status=3;
				this.feed.stop();
				this.controller.showMessage("Connection error\n" +
					"unable to download quotes",
					null,"Back");
			}
		}
		// Error
		else if(this.status==3)
		{
			// Red light
			this.drawStatusLight(0xffff0000,g);

			// Stop animation
			if(time>4000)
				this.status=0;
		}
		// Done
		else if(this.status==2)
		{
			// Green light
			this.drawStatusLight(0xff00ff00,g);

			// Stop animation
			if(time>4000)
				this.status=0;
		}
	}

	private void drawStatusLight(int color,Graphics g)
	{
		int width=this.width;

		// Draw border
		g.setColor(0xff000000);
		// drawRect spans width+1 pixels, so this is a 10x10 frame. The 8x8 fill sits exactly
		// inside it.
		g.drawRect(width-18,6,9,9);

		// Draw center
		g.setColor(color);
		g.fillRect(width-17,7,8,8);
	}

	public final void handleKey(int key)
	{
		// Foward message events
		if(this.controller.hasMessage())
		{
			// While a message is shown every key is swallowed. Only these four keys dismiss it.
			if(key==-8||
				key==-260||
				key==-257||
				key=='#')
				this.controller.clearMessage();

			return;
		}

		// Forward events to grids
		this.onKey(key);

		// Key surfing
		if(key==-257||key=='#')
		{
			this.openPortfolio(this.selectedRow);
		}
		// Portfolio title
		if(this.focused==this.portfolioGrid)
		{
			if(key==-8||
				key==-260)
			{
				this.openPortfolio(this.portfolioGrid.getCursorCol());
			}
		}
		// Quotes
		else if(this.focused==this.holdingsGrid)
		{
			int row=this.holdingsGrid.getCursorRow();
			int column=this.holdingsGrid.getCursorCol();

			// Symbol details
			if(row>0&&column==0)
			{
				if(key==-8||
					key==-260)
				{
					Object[] args={
						this.portfolios[this.selectedRow][row],
						new Integer(this.selectedRow),
						new Integer(row)};

					GalroNorMidlet.instance.scheduleScreen(
						8,args);
				}
			}
			// Sync totals grid panel
			else
			{
				// Keeps the totals column in step with the holdings column so both scroll
				// together. The totals branch below does the reverse.
				this.totalsGrid.setSelection(
					this.totalsGrid.getCursorRow(),this.holdingsGrid.getCursorCol());

				this.totalsGrid.syncScroll(this.holdingsGrid);
			}
		}
		else if(this.focused==this.totalsGrid)
		{
			this.holdingsGrid.setSelection(this.holdingsGrid.getCursorRow(),this.totalsGrid.getCursorCol());
			this.holdingsGrid.syncScroll(this.totalsGrid);
		}
	}

	public final void select(String command)
	{
		// Commands are matched by reference, so they must be the exact String instances from
		// menuItems. "Help" only opens its submenu.
		if(command==menuItems[0][0])
		{
			// Open portfolios screen
			GalroNorMidlet.instance.scheduleScreen(
				3);
		}
		else if(command==menuItems[0][2])
		{
			// Show help screen
			GalroNorMidlet.instance.scheduleScreen(
				5,new Integer(0));
		}
		else if(command==menuItems[0][3])
		{
			GalroNorMidlet.instance.
				shutdown();
		}

		// Checked even after a top-level match. This is harmless because every item is a distinct
		// instance.
		Object[][] subitems=(Object[][])menuItems[1][1];

		if(command==subitems[0][0])
		{
			GalroNorMidlet.instance.
				scheduleScreen(5,new Integer(2));
		}
		else if(command==subitems[0][1])
		{
			GalroNorMidlet.instance.
				scheduleScreen(5,new Integer(4));
		}
	}

	/**
	 * An out-of-range row, such as -1, is still stored as the selection, but no highlight changes.
	 * Otherwise the old title goes back to blue and the new one turns red.
	 */
	public final void selectRow(int row)
	{
		TextCell[][] array=this.portfolioGrid.getCells();

		// Error check
		if(row<0||row>=array[0].length)
		{
			;
		}
		else
		{
			// Deactivate old portfolio
			if(this.selectedRow>=0&&this.selectedRow<array[0].length)
			{
				array[0][this.selectedRow].foreColor=0xff0000ff;
			}

			// Set activate portfolio
			array[0][row].foreColor=0xffff0000;
		}

		this.selectedRow=row;
	}

	/**
	 * o[0] holds one 17-element row per holding (strings, with Byte signs at 3, 10, 12 and 14).
	 * o[1] holds 10 summary elements. Bad shapes throw a ClassCastException or an index error to
	 * the caller.
	 */
	final void applyQuotes(Object[] o)
	{
		// Cast quotes
		Object[][] quotes=(Object[][])o[0];

		// Totals
		Object[] summary=(Object[])o[1];

		Object[] array;
		TextCell[] cells;

		String ticker;
		String price;
		String change;
		Byte changeSign;
		String volume;
		String dayTime;
		String min;
		String max;
		String prevClose;
		String dayGainValue;
		Byte dayGainSign;
		String totalGainValue;
		Byte totalGainSign;
		String totalGainPercent;
		Byte totalGainPercentSign;
		String holdings;
		String purchasedValue;

		int rows=1+quotes.length;
		TextCell[][] table=new TextCell[rows][this.columnCount];

		// Initialize headers
		table[0]=this.headerCells;

		// Update quote table
		for(int i=0;i<quotes.length;i++)
		{
			array=quotes[i];

			ticker=(String)array[0];
			price=(String)array[1];
			change=(String)array[2];
			changeSign=(Byte)array[3];
			volume=(String)array[4];
			dayTime=(String)array[5];
			min=(String)array[6];
			max=(String)array[7];
			prevClose=(String)array[8];
			dayGainValue=(String)array[9];
			dayGainSign=(Byte)array[10];
			totalGainValue=(String)array[11];
			totalGainSign=(Byte)array[12];
			totalGainPercent=(String)array[13];
			totalGainPercentSign=(Byte)array[14];
			holdings=(String)array[15];
			purchasedValue=(String)array[16];

			cells=table[1+i];

			// Create table cells
			for(int j=0;j<this.columnCount;j++)
			{
				TextCell cell=new TextCell();
				cell.font=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
				cell.hPad=2;
				cell.vPad=2;
				cell.hAlign=Graphics.RIGHT;
				cells[j]=cell;
			}

			// Set ticker
			TextCell cell=cells[0];
			cell.setText(ticker);
			cell.hAlign=Graphics.LEFT;
			cell.foreColor=0xff0000ff;

			// Set price
			cell=cells[1];
			cell.setText(price);

			// Set change
			cell=cells[2];
			cell.setText(change);
			cell.foreColor=colorFor(changeSign);

			// Set volume
			cell=cells[3];
			cell.setText(volume);

			// Set time
			cell=cells[4];
			cell.setText(dayTime);

			// Set min
			cell=cells[5];
			cell.setText(min);

			// Set max
			cell=cells[6];
			cell.setText(max);

			// Set prev. close
			cell=cells[7];
			cell.setText(prevClose);

			// Set gain
			cell=cells[8];
			cell.setText(dayGainValue);
			cell.foreColor=colorFor(dayGainSign);

			// Set gain
			cell=cells[9];
			cell.setText(totalGainValue);
			cell.foreColor=colorFor(totalGainSign);

			// Set gain percent
			cell=cells[10];
			cell.setText(totalGainPercent);
			cell.foreColor=colorFor(totalGainPercentSign);

			// Set holdings
			cell=cells[11];
			cell.setText(holdings);

			// Set total purchased
			cell=cells[12];
			cell.setText(purchasedValue);

		}


		// Parse summary data
		TextCell[][] totals=this.totalsCells;
		TextCell cell;

		// Summary layout: [0] day gain, [1] sign for the change, [2] change, [3] day gain sign,
		// [4..7] total gain and percent with their signs, [8] holdings, [9] purchased value.
		changeSign=(Byte)summary[1];
		dayGainValue=(String)summary[0];
		change=(String)summary[2];
		dayGainSign=(Byte)summary[3];
		totalGainValue=(String)summary[4];
		totalGainSign=(Byte)summary[5];
		totalGainPercent=(String)summary[6];
		totalGainPercentSign=(Byte)summary[7];
		holdings=(String)summary[8];
		purchasedValue=(String)summary[9];

		// Set change
		cell=totals[0][2];
		cell.setText(change);
		cell.foreColor=colorFor(changeSign);

		// Set gain
		cell=totals[0][8];
		cell.setText(dayGainValue);
		cell.foreColor=colorFor(dayGainSign);

		// Set gain
		cell=totals[0][9];
		cell.setText(totalGainValue);
		cell.foreColor=colorFor(totalGainSign);

		// Set gain percent
		cell=totals[0][10];
		cell.setText(totalGainPercent);
		cell.foreColor=colorFor(totalGainPercentSign);

		// Set holdings
		cell=totals[0][11];
		cell.setText(holdings);

		// Set total purchased
		cell=totals[0][12];
		cell.setText(purchasedValue);


		this.updateTable(table);
	}

	private void updateTable(TextCell[][] table)
	{
		// Begin update
		this.refreshing=true;
		// Update summary
		this.totalsGrid.setHeight(0);
		this.totalsGrid.setCells(this.totalsCells);
		this.totalsGrid.setHeight(this.totalsGrid.getContentHeight());

		// Calculate top offset
		this.totalsGrid.left=0;
		// Totals are docked 2 pixels above the bottom. For example, a height of 320 and totals 20
		// high give top 298.
		this.totalsGrid.top=
			this.height-this.totalsGrid.height-2;

		// Update count
		this.holdingsGrid.setHeight(0);
		// Passes the space between the holdings top and the totals top, less a 2-pixel gap. For
		// example, 298 - 59 - 2 = 237.
		this.holdingsGrid.setHeight(
			this.totalsGrid.top-this.holdingsGrid.top-2);

		this.holdingsGrid.emptyCellHeight=table[0][0].getTextHeight();

		// Upload data
		this.holdingsGrid.setCells(table);

		// Update column padding
		int width;
		// Each column takes the wider of its header and totals cell, and both grids get that width
		// so their columns line up.
		for(int i=0;i<headerLabels.length;i++)
		{
			// Get largest column size
			width=Math.max(table[0][i].width,
				this.totalsCells[0][i].width);

			this.holdingsGrid.setColumnWidth(i,width);
			this.totalsGrid.setColumnWidth(i,width);
		}

		this.totalsGrid.syncScroll(this.holdingsGrid);


		// Sync holdings grid
		// after update
		if(this.focused==this.totalsGrid||this.focused==this.holdingsGrid)
		{
			this.focused.focusLost();
			this.focused.focusGained(0);
		}

		// End update
		this.refreshing=false;
	}

	/**
	 * Positive values are green, zero is black, negative is red. A null sign throws a
	 * NullPointerException.
	 */
	public static final int colorFor(Byte sign)
	{
		Byte b=((Byte)sign);
		if(b.byteValue()>0)return 0xff00aa00;
		else if(b.byteValue()==0)return 0xff000000;

		return 0xffff0000;
	}

	private synchronized void openPortfolio(int index)
	{
		if(this.connected)
		{
			// Send synchronization request; the light follows it even when the answer comes
			// before the next paint
			if(this.portfolios.length>0&&index>=0&&index<this.portfolios.length)
				if(this.portfolios[index].length>1){this.feed.requestPortfolio(index);this.status=1;}
		}
		else
		{
			// Show "not connected" message
			GalroNorMidlet.instance.
				scheduleScreen(5,new Integer(1));
		}
	}

	final void checkStatus()
	{
		// A non-empty token is shown as the error text and takes precedence over the generic
		// connection message.
		String error=this.feed.token;

		// Show error, if applicable
		if(error.length()>0)
		{
			this.controller.showMessage(
				error,null,"Back");
		}
		else if(this.feed.getState()==3)
		{
			this.controller.showMessage(
				"Connection error\n" +
				"unable to download quotes",
				null,"Back");
		}
	}
}
