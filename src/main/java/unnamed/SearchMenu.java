package unnamed;

import com.galronor.j2me.GalroNorMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreException;

/**
 * The portfolio editor: the portfolio names in a row and, below, the chosen portfolio's rows as
 * editable cells (Ticker, Quantity, Price) with one blank row at the end for a new symbol.
 * FIRE on a cell edits it in an InputBox; Back saves every portfolio.
 */
public final class SearchMenu extends BaseForm
{
	private static final String[] headerLabels = {"Ticker", "Quantity", "Price"};

	private final PortfolioStore store;
	private final String[][][] portfolios;
	private final GridPanel portfolioGrid = new GridPanel();
	private final GridPanel holdingsGrid = new GridPanel();
	private int selectedRow = -1;

	public SearchMenu(FolderScreen frame)
	{
		super(frame);
		store = GalroNorMidlet.instance.resources;
		portfolios = store.loadSymbols();

		frame.setSoftKeys(null, "Back");
		frame.setItems(null, 2);
		setFooterVisible(true);

		Image arrowsHor = PortfolioStore.loadImage("/arrowsHor.png");

		// Portfolio names, as on the portfolio screen
		portfolioGrid.colGap = 0;
		portfolioGrid.rowGap = 0;
		portfolioGrid.setArrows(arrowsHor, null);
		portfolioGrid.setArrowGaps(3, 3);
		portfolioGrid.next = holdingsGrid;
		portfolioGrid.left = 0;
		portfolioGrid.top = 4;
		portfolioGrid.setWidth(width);

		TextCell[][] names = new TextCell[1][portfolios.length];
		for (int i = 0; i < portfolios.length; i++)
		{
			TextCell cell = new FocusNode();
			cell.setText(portfolios[i][0][0]);
			cell.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
			cell.foreColor = 0xff0000ff;
			cell.hPad = 2;
			names[0][i] = cell;
		}
		portfolioGrid.setCells(names);
		portfolioGrid.setHeight(portfolioGrid.getContentHeight());

		// Rows of the chosen portfolio
		holdingsGrid.spacingX = 5;
		holdingsGrid.spacingY = 3;
		holdingsGrid.setArrows(arrowsHor, PortfolioStore.loadImage("/arrowsVer.png"));
		holdingsGrid.setArrowGaps(3, 2);
		holdingsGrid.foreColor = 0xff747474;
		holdingsGrid.prev = portfolioGrid;
		holdingsGrid.setWidth(width);
		holdingsGrid.left = 0;
		holdingsGrid.top = portfolioGrid.top + portfolioGrid.height + 4;

		byte selected = store.getSelectedPortfolio();
		showPortfolio(selected >= 0 && selected < portfolios.length ? selected : 0);

		focused = portfolioGrid;
		focused.focusGained(0);
	}

	public final void paint(Graphics g)
	{
		// An InputBox has changed a ticker: drop the emptied rows, add a new blank row
		if (needsRebuild())
		{
			commit();
			buildTable();
		}
		g.setColor(0xffffffff);
		g.fillRect(0, 0, width, height);
		portfolioGrid.paint(g);
		holdingsGrid.paint(g);
	}

	public final void handleKey(int key)
	{
		onKey(key);

		if (key == -257 || key == '#')
		{
			save();
			GalroNorMidlet.instance.scheduleScreen(2);
		}
		else if (key == -8 || key == -260)
		{
			if (focused == portfolioGrid)
			{
				commit();
				showPortfolio(portfolioGrid.getCursorCol());
			}
			else if (focused == holdingsGrid)
			{
				TextCell cell = holdingsGrid.getCells()[holdingsGrid.getCursorRow()][holdingsGrid.getCursorCol()];
				// Header and filler cells are not editable
				if (cell instanceof EditField)
				{
					edit((EditField) cell, headerLabels[holdingsGrid.getCursorCol()]);
				}
			}
		}
	}

	/**
	 * Shows the text box; its OK copies the text into field, and both commands bring this
	 * canvas back and restart its loop.
	 */
	private void edit(EditField field, String title)
	{
		InputBox box = new InputBox(title, field.getText(), field.getCapacity(), TextField.ANY);
		box.editor = field;
		box.addCommand(new Command("OK", Command.OK, 1));
		box.addCommand(new Command("Cancel", Command.CANCEL, 1));
		box.setCommandListener(box);

		GalroNorMidlet midlet = GalroNorMidlet.instance;
		midlet.displayedItem = controller;
		controller.stop();
		Display.getDisplay(midlet).setCurrent(box);
	}

	private void showPortfolio(int index)
	{
		TextCell[][] names = portfolioGrid.getCells();
		if (selectedRow >= 0)
		{
			names[0][selectedRow].foreColor = 0xff0000ff;
		}
		names[0][index].foreColor = 0xffff0000;
		selectedRow = index;
		buildTable();
	}

	private void buildTable()
	{
		String[][] rows = portfolios[selectedRow];
		// the portfolio's row 0 is its title, so table row i holds portfolio row i
		TextCell[][] table = new TextCell[rows.length + 1][headerLabels.length];
		for (int j = 0; j < headerLabels.length; j++)
		{
			TextCell cell = new TextCell();
			cell.setText(headerLabels[j]);
			cell.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
			cell.backColor = 0xfff5f5f5;
			cell.hAlign = Graphics.HCENTER;
			cell.hPad = 2;
			cell.vPad = 2;
			table[0][j] = cell;
		}
		for (int i = 1; i < table.length; i++)
		{
			for (int j = 0; j < headerLabels.length; j++)
			{
				EditField field = new EditField(16);
				field.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				field.borderStyle = 0;
				field.hPad = 2;
				field.vPad = 2;
				field.setText(i < rows.length ? rows[i][j] : "");
				table[i][j] = field;
			}
		}

		if (focused == holdingsGrid)
		{
			holdingsGrid.focusLost();
		}
		holdingsGrid.setHeight(height - holdingsGrid.top - 2);
		holdingsGrid.emptyCellHeight = table[0][0].getTextHeight();
		holdingsGrid.setCells(table);
		if (focused == holdingsGrid)
		{
			holdingsGrid.focusGained(0);
		}
	}

	/**
	 * True when a ticker was typed in the blank row or a row's ticker was emptied.
	 */
	private boolean needsRebuild()
	{
		TextCell[][] table = holdingsGrid.getCells();
		int blank = portfolios[selectedRow].length;
		for (int i = 1; i < blank; i++)
		{
			if (table[i][0].getText().length() == 0)
			{
				return true;
			}
		}
		return table[blank][0].getText().length() > 0;
	}

	/**
	 * Copies the table into the chosen portfolio: rows without a ticker are left out, field 3
	 * is kept.
	 */
	private void commit()
	{
		TextCell[][] table = holdingsGrid.getCells();
		String[][] rows = portfolios[selectedRow];
		Vector kept = new Vector();
		kept.addElement(rows[0]);
		for (int i = 1; i <= rows.length; i++)
		{
			String ticker = table[i][0].getText();
			if (ticker.length() > 0)
			{
				kept.addElement(new String[] {ticker, table[i][1].getText(), table[i][2].getText(),
					i < rows.length ? rows[i][3] : ""});
			}
		}
		String[][] updated = new String[kept.size()][];
		kept.copyInto(updated);
		portfolios[selectedRow] = updated;
	}

	/**
	 * Saves every portfolio. The stored quotes belong to the rows of the last fetched
	 * portfolio, so they are dropped when those rows changed.
	 */
	private void save()
	{
		commit();
		String[][][] saved = store.loadSymbols();
		store.saveSymbols(portfolios);
		byte selected = store.getSelectedPortfolio();
		if (selected >= 0 && selected < portfolios.length && !sameRows(saved[selected], portfolios[selected]))
		{
			try
			{
				// two zero bytes: no stored quotes (see PortfolioStore's record 4)
				store.store.setRecord(4, new byte[2], 0, 2);
			}
			catch (RecordStoreException e)
			{
			}
		}
	}

	private static boolean sameRows(String[][] a, String[][] b)
	{
		if (a.length != b.length)
		{
			return false;
		}
		for (int i = 1; i < a.length; i++)
		{
			for (int j = 0; j < 4; j++)
			{
				if (!a[i][j].equals(b[i][j]))
				{
					return false;
				}
			}
		}
		return true;
	}
}
