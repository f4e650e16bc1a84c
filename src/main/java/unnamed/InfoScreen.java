/*
 * Builds and draws one of several full-screen text pages on the shared canvas, chosen by the
 * Integer in GalroNorMidlet.instance.screenArg. The pages are an intro page with logo and version,
 * a terms prompt, a FAQ list with its answer view, a terms-of-use notice, and an expired-version
 * notice. The constructor lays out each page's items from top to bottom and records the live page
 * in state, and both paint and handleKey branch on state. A key can open the site through
 * platformRequest, ask the MIDlet for screen 2, quit, or move between the FAQ list and an answer;
 * every key is then passed to moveFocus.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galronor.GalroNorMidlet;

/**
 * Contains screens used to display intro, terms, faq and expired version
 * messages...
 */
public final class InfoScreen extends Scrollable {

	// intro 0, terms 1, faq 2, answer 3, terms of use 4, expired 5
	private int state;
	private Image logo;
	private TextItem title;
	private TextItem siteLabel;
	private TextItem heading;
	private WrappedText termsBody;
	private WrappedText siteUrl;
	private WrappedText question;
	private TextItem faqTitle;
	private WrappedText[] faqItems;
	/**
	 * Maps each question item, keyed by the object itself, to its answer string from the data
	 * file.
	 */
	private Hashtable answers;
	/**
	 * The question item that had focus when an answer was opened; it becomes the focus again when
	 * the answer is closed.
	 */
	private NavItem savedList;
	private WrappedText faqQuestion;
	private WrappedText faqAnswer;
	private TextItem expiredTitle;
	private WrappedText expiredBody;
	private WrappedText expiredUrl;
	/**
	 * Font style the focused item had before setFocus added underlining. There is one slot, so
	 * only the most recent setFocus can be undone.
	 */
	private int savedStyle;

	public InfoScreen(MenuCanvas owner) {
		super(owner);

		// A null screenArg fails with NullPointerException at byteValue, and a non-Integer fails
		// with ClassCastException. byteValue keeps only the low 8 bits, so 258 selects page 2.
		Integer arg = (Integer) (GalroNorMidlet.instance.screenArg);
		byte index = arg.byteValue();

		if (index == 0) {
			super.owner.setSoftLabels("Visit", "Back");

			super.owner.setMenuData(null, 2);

			setFullScreen(true);

			int width = super.viewWidth;
			int height = super.contentHeight;

			logo = super.owner.getLogoImage();

			title = new TextItem();
			title.left = 0;
			// paint centres the logo on height/4, so adding half the logo height starts the
			// version just under the logo's bottom edge. With height 320 and a 60-pixel logo, the
			// logo spans 50 to 110 and the title top is 110.
			title.top = (height / 4) + (logo.getHeight() / 2);
			title.foreColor = 0xAF;
			title.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
			title.setText("v" + 0 + "." + 4 + "." + 1);
			title.width = width;
			title.padY = 3;
			title.hAlign = Graphics.HCENTER;

			siteLabel = new TextItem();
			siteLabel.foreColor = 0xFF4800D5;
			siteLabel.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
			siteLabel.setText("tickerly.example");
			siteLabel.padY = 5;
			siteLabel.hAlign = Graphics.HCENTER;

			// The label is sized to its own text, so (width - labelWidth)/2 centres it
			// horizontally.
			siteLabel.width = siteLabel.textWidth();
			siteLabel.height = siteLabel.textHeight();
			siteLabel.left = (width - siteLabel.width) / 2;
			// Centres the label vertically in the lower half: with height 320 and a 20-pixel
			// label, top = 160 + (160 - 20)/2 = 230.
			siteLabel.top = (height / 2) + ((height / 2) - siteLabel.height) / 2;

			state = 0;

		} else if (index == 1) {

			super.owner.setSoftLabels("Decline", "Accept");
			super.owner.setMenuData(null, 2);
			setFullScreen(true);

			// Items start at left 6 and are 12 narrower than the view, which leaves a 6-pixel
			// margin on each side.
			int width = viewWidth - 12;

			heading = new TextItem();
			heading.setText("Terms of Service");
			heading.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			heading.foreColor = 0xFF0000;
			// The top byte is nonzero, so TextItem.paint fills this background; the default
			// backColor has a zero top byte and is not filled.
			heading.backColor = 0xFFF5F5E6;
			heading.padY = 2;
			heading.hAlign = Graphics.HCENTER;
			heading.left = 6;
			heading.top = 3;
			heading.width = width;
			heading.height = heading.textHeight();

			termsBody = new WrappedText("Before you start to download quotes, you must first read and accept the Terms of Service avaliable at:".length());
			termsBody.left = 6;
			// Each item's top is the bottom of the item above, so the page stacks without gaps and
			// a change to one height moves everything below it.
			termsBody.top = heading.top + heading.height;
			termsBody.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			termsBody.foreColor = 0xFF000000;
			termsBody.startLine = 0;
			termsBody.padX = 2;
			termsBody.padY = 5;
			termsBody.width = width;
			termsBody.setText("Before you start to download quotes, you must first read and accept the Terms of Service avaliable at:");
			termsBody.height = termsBody.textHeight();

			siteUrl = new WrappedText("http://tickerly.example".length());
			siteUrl.left = 6;
			siteUrl.top = termsBody.top + termsBody.height;
			siteUrl.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
			siteUrl.foreColor = 0xFF4800D5;
			siteUrl.startLine = 0;
			siteUrl.padX = 2;
			siteUrl.padY = 2;
			siteUrl.width = width;
			siteUrl.setText("http://tickerly.example");
			siteUrl.height = siteUrl.textHeight();

			question = new WrappedText("Before you start to download quotes, you must first read and accept the Terms of Service avaliable at:".length());
			question.left = 6;
			question.top = siteUrl.top + siteUrl.height;
			question.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			question.foreColor = 0xFF000000;
			question.startLine = 0;
			question.padX = 2;
			question.padY = 5;
			question.width = width;
			question.setText("Do you accept these terms ?");
			question.height = question.textHeight();

			// The content ends at the last item's bottom, so scrolling can reach the question.
			setContentHeight(question.top + question.height);

			state = 1;

		} else if (index == 2) {
			buildFaqList();

		} else if (index == 4) {
			super.owner.setSoftLabels(null, "Back");

			super.owner.setMenuData(null, 2);
			setFullScreen(true);

			int width = viewWidth - 12;

			heading = new TextItem();
			heading.setText("Terms of Service");
			heading.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			heading.foreColor = 0xFF0000;
			heading.backColor = 0xFFF5F5E6;
			heading.padY = 2;
			heading.hAlign = Graphics.HCENTER;
			heading.left = 6;
			heading.top = 3;
			heading.width = width;
			heading.height = heading.textHeight();

			termsBody = new WrappedText("Your use of this software is conditioned upon your prior acceptance of the Terms of Service available at:".length());
			termsBody.left = 6;
			termsBody.top = heading.top + heading.height;
			termsBody.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			termsBody.foreColor = 0xFF000000;
			termsBody.startLine = 0;
			termsBody.padX = 2;
			termsBody.padY = 5;
			termsBody.width = width;
			termsBody.setText("Your use of this software is conditioned upon your prior acceptance of the Terms of Service available at:");
			termsBody.height = termsBody.textHeight();

			siteUrl = new WrappedText("http://tickerly.example".length());
			siteUrl.left = 6;
			siteUrl.top = termsBody.top + termsBody.height;
			siteUrl.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
			siteUrl.foreColor = 0xFF4800D5;
			siteUrl.startLine = 0;
			siteUrl.padX = 2;
			siteUrl.padY = 2;
			siteUrl.width = width;
			siteUrl.setText("http://tickerly.example");
			siteUrl.height = siteUrl.textHeight();

			question = new WrappedText("Please read these terms carefully before using this software.".length());
			question.left = 6;
			question.top = siteUrl.top + siteUrl.height;
			question.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			question.foreColor = 0xFF000000;
			question.startLine = 0;
			question.padX = 2;
			question.padY = 5;
			question.width = width;
			question.setText("Please read these terms carefully before using this software.");
			question.height = question.textHeight();

			setContentHeight(question.top + question.height);

			state = 4;
		} else {
			// Any index not handled above, including 3, lands here and shows the expired notice.
			super.owner.setSoftLabels("Quit", "Visit");
			super.owner.setMenuData(null, 2);
			setFullScreen(true);

			int width = viewWidth - 12;

			expiredTitle = new WrappedText("Expired version".length());
			expiredTitle.left = 6;
			expiredTitle.top = 3;
			expiredTitle.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			expiredTitle.foreColor = 0xFF0000;
			expiredTitle.backColor = 0xFFF5F5E6;
			expiredTitle.padY = 2;
			expiredTitle.hAlign = Graphics.HCENTER;
			expiredTitle.width = width;
			expiredTitle.setText("Expired version");
			expiredTitle.height = expiredTitle.textHeight();

			expiredBody = new WrappedText("Sorry, this version of Tickerly is expired.\n\nTo download the last version, please visit the Tickerly site at:".length());
			expiredBody.left = 6;
			expiredBody.top = expiredTitle.top + expiredTitle.height;
			expiredBody.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			expiredBody.foreColor = 0xFF000000;
			expiredBody.startLine = 0;
			expiredBody.padX = 6;
			expiredBody.padY = 5;
			expiredBody.width = width;
			expiredBody.setText("Sorry, this version of Tickerly is expired.\n\nTo download the last version, please visit the Tickerly site at:");
			expiredBody.height = expiredBody.textHeight();

			expiredUrl = new WrappedText("http://tickerly.example".length());
			expiredUrl.left = 6;
			expiredUrl.top = expiredBody.top + expiredBody.height;
			expiredUrl.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
			expiredUrl.foreColor = 0xFF4800D5;
			expiredUrl.hAlign = Graphics.HCENTER;
			expiredUrl.startLine = 0;
			expiredUrl.padX = 6;
			expiredUrl.padY = 2;
			expiredUrl.width = width;
			expiredUrl.setText("http://tickerly.example");
			expiredUrl.height = expiredUrl.textHeight();

			setContentHeight(expiredUrl.top + expiredUrl.height);

			state = 5;
		}
	}

	/**
	 * Needs at least one question and answer pair: with fewer than two entries, count is 0 and
	 * faqItems[count - 1] throws ArrayIndexOutOfBoundsException.
	 */
	private void buildFaqList() {

		super.owner.setSoftLabels(null, "Back");

		super.owner.setMenuData(null, 2);

		setFullScreen(true);

		TextItem node;

		int width = super.viewWidth - 12;

		faqTitle = new TextItem();
		faqTitle.setText("Faqs");
		faqTitle.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		faqTitle.foreColor = 0xFF0000;
		faqTitle.backColor = 0xFFF5F5E6;
		faqTitle.padY = 3;
		faqTitle.hAlign = Graphics.HCENTER;
		faqTitle.left = 6;
		faqTitle.top = 6;
		faqTitle.width = width;
		faqTitle.height = faqTitle.textHeight();

		QuoteStore ds = GalroNorMidlet.instance.dataStore;
		// alternating question / answer entries
		String[] qamodel = ds.readStringArray("/faq.dat");
		// Integer division drops an odd trailing entry that has no answer; five entries give count
		// 2.
		int count = qamodel.length / 2;
		String item;
		this.faqItems = new WrappedText[count];
		answers = new Hashtable(count);
		node = faqTitle;

		for (int i = 0; i < count; i++) {
			// Questions sit at even indexes 2i, and each answer sits at 2i + 1.
			item = qamodel[i << 1];
			// Numbers the questions from 1, so the first one reads "1) " followed by its text.
			item = new StringBuffer().append(i + 1).append(") ").append(item).toString();
			WrappedText w = new WrappedText(item.length());
			w.rightItem = null;
			w.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
			w.foreColor = 0xFF008F00;
			w.startLine = 0;
			w.padX = 2;
			w.padY = 5;
			w.width = width;
			w.setText(item);
			// The height is measured with the underlined font and the font is then set to plain,
			// so only the item that setFocus marks shows underlined.
			w.height = w.textHeight();
			w.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			w.left = 6;
			w.top = node.top + node.height;

			node = w;
			faqItems[i] = w;
			answers.put(w, qamodel[(i << 1) + 1]);
		}

		// Links each question to the next through rightItem and to the previous through leftItem,
		// so those two directions step through the list.
		for (int i = 0; i < count - 1; i++) {
			faqItems[i].rightItem = faqItems[i + 1];
		}
		for (int i = 1; i < count; i++) {
			faqItems[i].leftItem = faqItems[i - 1];
		}

		setContentHeight(faqItems[count - 1].top + faqItems[count - 1].height);

		// Underlines the first question and makes it the focus that the answer key reads.
		setFocus(faqItems[0]);

		state = 2;
	}

	public final void paint(Graphics g) {
		// Clears the whole content area to white before the live page is drawn.
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, viewWidth, contentHeight);

		if (state == 0) {
			g.drawImage(logo, (viewWidth / 2), contentHeight / 4, Graphics.HCENTER | Graphics.VCENTER);
			title.paint(g);
			siteLabel.paint(g);

		} else if (state == 1) {
			heading.paint(g);
			termsBody.paint(g);
			siteUrl.paint(g);
			question.paint(g);
		} else if (state == 2) {
			faqTitle.paint(g);
			for (int i = 0; i < faqItems.length; i++) {
				faqItems[i].paint(g);
			}
		} else if (state == 3) {
			faqQuestion.paint(g);
			faqAnswer.paint(g);
		} else if (state == 4) {
			heading.paint(g);
			termsBody.paint(g);
			siteUrl.paint(g);
			question.paint(g);
		} else if (state == 5) {
			expiredTitle.paint(g);
			expiredBody.paint(g);
			expiredUrl.paint(g);
		}
	}

	/**
	 * Handles kc according to the live page and then always passes it to moveFocus, even when the
	 * page has just changed.
	 */
	public final void handleKey(int kc) {
		if (state == 0) {
			if (kc == 31 || kc == 36 || kc == 32 || kc == 8) {
				try {
					// A ConnectionNotFoundException from the request is swallowed, so the page
					// stays as it is.
					GalroNorMidlet.instance.platformRequest("http://tickerly.example");

				} catch (ConnectionNotFoundException cnfe) {
				}
			} else if (kc == 33 || kc == 1) {
				GalroNorMidlet.instance.showScreen(2);
			}
		} else if (state == 1) { // terms
			if (kc == 31 || kc == 36) {
				try {
					GalroNorMidlet.instance.platformRequest("http://tickerly.example");

				} catch (ConnectionNotFoundException cnfe) {
				}
			} else if (kc == 33 || kc == 1) {
				QuoteStore ds = GalroNorMidlet.instance.dataStore;
				// Codes 33 and 1 record acceptance with setFlag(true) before going to screen 2;
				// codes 32 and 8 go there without setting the flag.
				ds.setFlag(true);
				GalroNorMidlet.instance.showScreen(2);
			} else if (kc == 32 || kc == 8) {
				GalroNorMidlet.instance.showScreen(2);
			}

		} else if (state == 2) { // questions
			if (kc == 33 || kc == 1) {
				GalroNorMidlet.instance.showScreen(2);
			} else if (kc == 31 || kc == 36) {
				// The question text includes its number prefix. The answer is looked up by the
				// focused item object, the same key that was used when the list was built.
				String title = focus.getText();
				String text = (String) answers.get(focus);
				int width = viewWidth - 12;

				faqQuestion = new WrappedText(title.length());
				faqQuestion.rightItem = null;
				faqQuestion.left = 6;
				faqQuestion.top = 6;
				faqQuestion.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
				faqQuestion.foreColor = 0xFF008F00;
				faqQuestion.startLine = 0;
				faqQuestion.padX = 2;
				faqQuestion.padY = 5;
				faqQuestion.width = width;
				faqQuestion.setText(title);
				faqQuestion.height = faqQuestion.textHeight();

				faqAnswer = new WrappedText(text.length());
				faqAnswer.rightItem = null;
				faqAnswer.left = 6;
				faqAnswer.top = faqQuestion.top + faqQuestion.height;
				faqAnswer.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				faqAnswer.foreColor = 0xFF000000;
				faqAnswer.startLine = 0;
				faqAnswer.padX = 2;
				faqAnswer.padY = 2;
				faqAnswer.width = width;
				faqAnswer.setText(text);
				faqAnswer.height = faqAnswer.textHeight();

				// Keeps the list item so that closing the answer can restore it, then clears focus
				// so that no list item is navigated while the answer is shown.
				savedList = focus;

				focus = null;

				// The content now ends at the answer's bottom instead of the list's, until the
				// answer is closed.
				setContentHeight(faqAnswer.top + faqAnswer.height);

				state = 3;
			}
		} else if (state == 3) { // answer
			if (kc == 33 || kc == 1) {
				focus = savedList;
				// Restores the list's content height from its last question's bottom, then scrolls
				// to just below the question that was opened.
				TextItem node = faqItems[faqItems.length - 1];
				setContentHeight(node.top + node.height);
				super.owner.scrollTo(savedList.top + savedList.height);
				state = 2;
			}
		} else if (state == 4) {
			if (kc == 31 || kc == 36) {
				try {
					GalroNorMidlet.instance.platformRequest("http://tickerly.example");
				} catch (ConnectionNotFoundException cnfe) {
				}
			} else if (kc == 33 || kc == 1) {
				GalroNorMidlet.instance.showScreen(2);
			}
		}
		// Checked after the chain above; none of its branches switches to state 5, so only the
		// expired page reaches this block.
		if (state == 5) { // Version expired
			if (kc == 31 || kc == 36 || kc == 33 || kc == 1) {
				try {
					// quit runs only when the request returns normally; if the request throws, the
					// app stays on this page.
					GalroNorMidlet.instance.platformRequest("http://tickerly.example");
					GalroNorMidlet.instance.quit();
				} catch (ConnectionNotFoundException canfe) {
				}
			} else if (kc == 32 || kc == 8) {
				GalroNorMidlet.instance.quit();
			}

		}
		moveFocus(kc);
	}

	/**
	 * Saves the original style in savedStyle and adds underlining, with the face forced to
	 * proportional. A plain item (style 0) becomes style 4, and clearFocus later restores 0.
	 */
	protected final void setFocus(NavItem item) {
		savedStyle = item.font.getStyle();
		item.font = Font.getFont(Font.FACE_PROPORTIONAL, item.font.getStyle() | Font.STYLE_UNDERLINED, item.font.getSize());
		focus = item;
	}

	protected final void clearFocus() {
		// Applies the style saved by the last setFocus to the current focus. focus must not be
		// null, and it should be the item that setFocus marked last.
		focus.font = Font.getFont(Font.FACE_PROPORTIONAL, savedStyle, focus.font.getSize());
	}

}
