package unnamed;

import com.galronor.j2me.GalroNorMidlet;

import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the splash, terms of service, FAQ and expired version screens,
 * depending on the request argument of the midlet.
 */
public final class MainScreen extends BaseForm {

    // label indicating the version of this software
    private TextCell versionLabel;

    // URL in the bottom half of the screen
    private TextCell urlLabel;

    // The logo
    private Image logo;

    // Current screen state
    private int state;

    // component at the top of the form
    private TextCell titleLabel;

    // first displayed text
    private TextLabel termsText;
    private TextLabel urlText;
    private TextLabel acceptText;

    // component at the top of the form
    private TextCell faqTitle;

    /**
     * One label per question, in file order. Index i is shown with the number i + 1.
     */
    private TextLabel[] faqItems;

    // answers keyed by faq item
    private Hashtable faqAnswers;

    // saved faq
    private FocusNode savedFaq;

    // Text fields for the selected faq
    private TextLabel questionText;
    private TextLabel answerText;

    // Additional components used to display an expired version message
    private TextCell expiredTitle;
    private TextLabel expiredText;
    private TextLabel expiredUrl;

    // default style associated with a focus text
    private int savedStyle;

    /**
     * Initializes the main screen.
     *
     * @param controller Reference to the controller managing this form.
     */
    public MainScreen(FolderScreen controller) {
        super(controller);
        GalroNorMidlet midlet = GalroNorMidlet.instance;
        // requestArg must be an Integer. Its low byte picks the screen: 0 is the logo screen, 1
        // the terms to accept, 2 the FAQ list and 4 the terms to read only. Any other value, 3
        // included, shows the expired screen.
        byte action = ((Integer) midlet.requestArg).byteValue();

        if (action == 0) {
            // set key labels
            super.controller.setSoftKeys("Visit", "Back");

            // tell the canvas to display this form
            super.controller.setItems(null, 2);

            // display the footer
            setFooterVisible(true);

            // init splash screen
            logo = super.controller.getLogoImage();
            int viewHeight = super.controller.getViewHeight();
            // The logo screen does not scroll, because its content is exactly one view high.
            setContentHeight(viewHeight);

            // init version label
            String version = "v1.0.0";
            versionLabel = new TextCell();
            versionLabel.left = 0;
            // paint centres the logo at a quarter of the height, so this puts the label just under
            // it. For example, height 200 and a 60 px logo give top 50 + 30 = 80.
            versionLabel.top = (super.height / 4 + logo.getHeight() / 2);
            versionLabel.foreColor = 0xFF000000;
            versionLabel.font = Font.getFont(
                Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
            versionLabel.setText(version);
            versionLabel.width = super.width;
            versionLabel.vPad = 3;
            versionLabel.hAlign = Graphics.HCENTER;

            // init url label
            String url = "tickerpad.example";
            urlLabel = new TextCell();
            urlLabel.foreColor = 0xFF0000FF;
            urlLabel.font = Font.getFont(
                Font.FACE_PROPORTIONAL,
                Font.STYLE_BOLD | Font.STYLE_UNDERLINED,
                Font.SIZE_MEDIUM);
            urlLabel.setText(url);
            urlLabel.vPad = 5;
            urlLabel.hAlign = Graphics.HCENTER;
            // The link is sized to its own text so that left can centre it. Width 176 and a text
            // 100 wide give left 38.
            urlLabel.width = urlLabel.getTextWidth();
            urlLabel.height = urlLabel.getTextHeight();
            urlLabel.left = (super.width - urlLabel.width) / 2;
            // This centres the link in the lower half. Height 200 and a label 20 high give top 100
            // + 40 = 140.
            urlLabel.top = super.height / 2 +
                ( (super.height / 2) - urlLabel.height ) / 2;

            // set the initial state to the splash screen
            state = 0;
            
        } else if (action == 1) {
            super.controller.setSoftKeys("Decline", "Accept");
            super.controller.setItems(null, 2);
            setFooterVisible(true);

            // layout components
            String tos = "Terms of Service";
            String url = "http://tickerpad.example";
            String terms = "Before you start to download quotes, " +
                "you must first read and accept the Terms of Service " +
                "avaliable at:";

            // width available to the labels
            int width = super.width - 12;
            titleLabel = new TextCell();
            titleLabel.setText(tos);
            titleLabel.font = Font.getFont(
                Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            titleLabel.foreColor = 0xFFFF0000;
            titleLabel.backColor = 0xFFDDDDDD;
            titleLabel.vPad = 2;
            titleLabel.hAlign = Graphics.HCENTER;
            titleLabel.left = 6;
            titleLabel.top = 3;
            titleLabel.width = width;
            titleLabel.height = titleLabel.getTextHeight();
            
            termsText = new TextLabel(terms.length());
            termsText.left = 6;
            // Labels are stacked, each top being the previous label's bottom. A label's height
            // must therefore be final before the next one is placed.
            termsText.top = titleLabel.top + titleLabel.height;
            termsText.font = Font.getFont(
                Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            termsText.foreColor = 0xFF000000;
            termsText.cursorPos = 0;
            termsText.hPad = 2;
            termsText.vPad = 5;
            termsText.width = width;
            // setText wraps the text using the current width, font, hPad and border. Those are set
            // before it, and height is read only after it.
            termsText.setText(terms);
            termsText.height = termsText.getTextHeight();

            // display the terms url
            urlText = new TextLabel(url.length());
            urlText.left = 6;
            urlText.top = termsText.top + termsText.height;
            urlText.font = Font.getFont(
                Font.FACE_PROPORTIONAL,
                Font.STYLE_UNDERLINED,
                Font.SIZE_SMALL);
            urlText.foreColor = 0xFF0000FF;
            urlText.cursorPos = 0;
            urlText.hPad = 2;
            urlText.vPad = 2;
            urlText.width = width;
            urlText.setText(url);
            urlText.height = urlText.getTextHeight();

            acceptText = new TextLabel(terms.length());
            acceptText.left = 6;
            acceptText.top = urlText.top + urlText.height;
            acceptText.font = Font.getFont(
                Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            acceptText.foreColor = 0xFF000000;
            acceptText.cursorPos = 0;
            acceptText.hPad = 2;
            acceptText.vPad = 5;
            acceptText.width = width;
            acceptText.setText("Do you accept these terms ?");
            acceptText.height = acceptText.getTextHeight();

            // determine the content height. It is either what we calculated
            // or the minimum viewable height set in the controller
            int minContent = super.controller.getViewHeight();
            int contentSize = acceptText.top + acceptText.height;
            // Never shorter than the view, so short text still fills the screen; longer text makes
            // the form scroll.
            setContentHeight(Math.max(contentSize, minContent));

            state = 1;
            
        } else if (action == 2) {
            showFaqs();
            
        } else if (action == 4) {
            // Read-only terms: there is no left soft key, and this state never writes the
            // acceptance flag.
            super.controller.setSoftKeys(null, "Back");
            super.controller.setItems(null, 2);
            setFooterVisible(true);

            // layout components
            String tos = "Terms of Service";
            String url = "http://tickerpad.example";
            String terms = "Your use of this software is conditioned upon " +
                "your prior acceptance of the Terms of Service " +
                "available at:";
            String conditions = "Please read these terms carefully before " +
                "using this software.";

            // width available to the labels
            int width = super.width - 12;
            titleLabel = new TextCell();
            titleLabel.setText(tos);
            titleLabel.font = Font.getFont(
                Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            titleLabel.foreColor = 0xFFFF0000;
            titleLabel.backColor = 0xFFDDDDDD;
            titleLabel.vPad = 2;
            titleLabel.hAlign = Graphics.HCENTER;
            titleLabel.left = 6;
            titleLabel.top = 3;
            titleLabel.width = width;
            titleLabel.height = titleLabel.getTextHeight();

            termsText = new TextLabel(terms.length());
            termsText.left = 6;
            termsText.top = titleLabel.top + titleLabel.height;
            termsText.font = Font.getFont(
                Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            termsText.foreColor = 0xFF000000;
            termsText.cursorPos = 0;
            termsText.hPad = 2;
            termsText.vPad = 5;
            termsText.width = width;
            termsText.setText(terms);
            termsText.height = termsText.getTextHeight();

            urlText = new TextLabel(url.length());
            urlText.left = 6;
            urlText.top = termsText.top + termsText.height;
            urlText.font = Font.getFont(
                Font.FACE_PROPORTIONAL,
                Font.STYLE_UNDERLINED,
                Font.SIZE_SMALL);
            urlText.foreColor = 0xFF0000FF;
            urlText.cursorPos = 0;
            urlText.hPad = 2;
            urlText.vPad = 2;
            urlText.width = width;
            urlText.setText(url);
            urlText.height = urlText.getTextHeight();

            acceptText = new TextLabel(conditions.length());
            acceptText.left = 6;
            acceptText.top = urlText.top + urlText.height;
            acceptText.font = Font.getFont(
                Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            acceptText.foreColor = 0xFF000000;
            acceptText.cursorPos = 0;
            acceptText.hPad = 2;
            acceptText.vPad = 5;
            acceptText.width = width;
            acceptText.setText(conditions);
            acceptText.height = acceptText.getTextHeight();

            // determine the content height. It is either what we calculated
            // or the minimum viewable height set in the controller
            int minContent = super.controller.getViewHeight();
            int contentSize = acceptText.top + acceptText.height;
            setContentHeight(Math.max(contentSize, minContent));

            state = 4;
            
        } else {
            // In state 5 both choices end in shutdown. Visit shuts down only once the site request
            // has returned without an exception.
            super.controller.setSoftKeys("Quit", "Visit");
            super.controller.setItems(null, 2);
            setFooterVisible(true);

            // layout components
            String expired = "Expired version";
            // TextLabel breaks lines at each \n, so the \n\n leaves an empty line between the
            // sentences.
            String msg = "Sorry, this version of TickerPad is expired.\n\n" +
                "To download a free updated copy of this software, " +
                "please visit the TickerPad site at:";
            String url = "http://tickerpad.example";

            // width available to the labels
            int width = super.width - 12;
            // Built as a TextLabel, so setText wraps the title to the given width.
            expiredTitle = new TextLabel(expired.length());
            expiredTitle.left = 6;
            expiredTitle.top = 3;
            expiredTitle.font = Font.getFont(
                Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            expiredTitle.foreColor = 0xFFFF0000;
            expiredTitle.backColor = 0xFFDDDDDD;
            expiredTitle.vPad = 2;
            expiredTitle.hAlign = Graphics.HCENTER;
            expiredTitle.width = width;
            expiredTitle.setText(expired);
            expiredTitle.height = expiredTitle.getTextHeight();
            
            expiredText = new TextLabel(msg.length());
            expiredText.left = 6;
            expiredText.top = expiredTitle.top + expiredTitle.height;
            expiredText.font = Font.getFont(Font.FACE_PROPORTIONAL,
                                            Font.STYLE_PLAIN, Font.SIZE_SMALL);
            expiredText.foreColor = 0xFF000000;
            expiredText.cursorPos = 0;
            expiredText.hPad = 6;
            expiredText.vPad = 5;
            expiredText.width = width;
            expiredText.setText(msg);
            expiredText.height = expiredText.getTextHeight();

            // display the expired version url
            expiredUrl = new TextLabel(url.length());
            expiredUrl.left = 6;
            expiredUrl.top = expiredText.top + expiredText.height;
            expiredUrl.font = Font.getFont(Font.FACE_PROPORTIONAL,
                                           Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
            expiredUrl.foreColor = 0xFF0000FF;
            expiredUrl.hAlign = Graphics.HCENTER;
            expiredUrl.cursorPos = 0;
            expiredUrl.hPad = 6;
            expiredUrl.vPad = 2;
            expiredUrl.width = width;
            expiredUrl.setText(url);
            expiredUrl.height = expiredUrl.getTextHeight();

            // determine the content height. It is either what we calculated
            // or the minimum viewable height set in the controller
            int minContent = super.controller.getViewHeight();
            int contentSize = expiredUrl.top + expiredUrl.height;
            setContentHeight(Math.max(contentSize, minContent));

            state = 5;
            
        }
    }

    private void showFaqs() {
        // set soft key labels
        super.controller.setSoftKeys(null, "Back");

        // tell the canvas to display this form
        super.controller.setItems(null, 2);

        // display the footer
        setFooterVisible(true);

        // layout components
        String faqs = "Faqs";

        // width available to the labels
        int width = super.width - 12;
        faqTitle = new TextCell();
        faqTitle.setText(faqs);
        faqTitle.font = Font.getFont(
            Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        faqTitle.foreColor = 0xFFFF0000;
        faqTitle.backColor = 0xFFDDDDDD;
        faqTitle.vPad = 3;
        faqTitle.hAlign = Graphics.HCENTER;
        faqTitle.left = 6;
        faqTitle.top = 6;
        faqTitle.width = width;
        faqTitle.height = faqTitle.getTextHeight();

        // load faqs from resources: question and answer lines alternate
        PortfolioStore resources = GalroNorMidlet.instance.resources;
        // faq.dat holds alternating question and answer lines, and the halving drops an odd last
        // line. At least one pair is required: with none, the indexing of the last item and of
        // item 0 below fails.
        String[] lines = resources.loadResourceLines("/faq.dat");
        int numOfFaqs = lines.length / 2;
        faqItems = new TextLabel[numOfFaqs];
        faqAnswers = new Hashtable(numOfFaqs);

        // populate faq items
        TextCell prevComponent = faqTitle;
        for (int i = 0; i < numOfFaqs; i++) {
            // Questions are numbered from 1 in file order.
            String question = (i + 1) + ") " + lines[i * 2];
            TextLabel item = new TextLabel(question.length());

            // lay out the text with the highlighted (underlined) font
            item.font = Font.getFont(Font.FACE_PROPORTIONAL,
                                     Font.STYLE_UNDERLINED,
                                     Font.SIZE_SMALL);
            item.foreColor = 0xFF008000;
            item.cursorPos = 0;
            item.hPad = 2;
            item.vPad = 5;
            item.width = width;
            // Wrapping happens here with the underlined font. The lines and height stay valid when
            // highlightItem later underlines the focused item.
            item.setText(question);
            item.height = item.getTextHeight();

            // now, we set the regular properties
            item.font = Font.getFont(Font.FACE_PROPORTIONAL,
                                     Font.STYLE_PLAIN, Font.SIZE_SMALL);
            // Plain font for display; only the focused item gets the underline back.
            item.left = 6;
            // The first item sits under faqTitle, each later one under the previous item.
            item.top = prevComponent.top + prevComponent.height;
            prevComponent = item;
            faqItems[i] = item;
            // The answer is keyed by the label object itself, and state 2 looks it up through the
            // focused item.
            faqAnswers.put(item, lines[(i * 2) + 1]);
        }

        // now, set focus nodes, i.e., linked list for 
        // traversing the components in order
        for (int i = 0; i < numOfFaqs - 1; i++) {
            // The ends are not joined. The first prev and the last next keep their default self
            // links, so focus stops at either end.
            faqItems[i].next = faqItems[i + 1];
        }
        for (int i = 1; i < numOfFaqs; i++) {
            faqItems[i].prev = faqItems[i - 1];
        }

        // determine the content height. It is either what we calculated
        // or the minimum viewable height set in the controller
        int minContent = super.controller.getViewHeight();
        int lastFaqPos = numOfFaqs - 1;
        int contentSize = faqItems[lastFaqPos].top + faqItems[lastFaqPos].height;
        setContentHeight(Math.max(contentSize, minContent));

        // put highlight on the first item
        highlightItem(faqItems[0]);

        // and set the state to faqs
        state = 2;
    }

    /**
     * Paints the screen.
     *
     * @param g Reference to the graphics context in which the screen content
     * should be drawn.
     */
    public final void paint(Graphics g) {
        // clear the view with white color
        g.setColor(0xFFFFFFFF);
        // Each state builds its own components and leaves the others null, so each branch paints
        // only its own set.
        g.fillRect(0, 0, super.width, super.height);

        if (state == 0) {
            // draw logo
            g.drawImage(logo, super.width / 2, super.height / 4, Graphics.HCENTER | Graphics.VCENTER);

            // render labels
            versionLabel.paint(g);

            // and paint the url
            urlLabel.paint(g);
        } else if (state == 1) {
            titleLabel.paint(g);
            termsText.paint(g);
            urlText.paint(g);
            acceptText.paint(g);
            
        } else if (state == 2) {
            faqTitle.paint(g);

            // show faqs
            for (int i = 0; i < faqItems.length; i++) {
                faqItems[i].paint(g);
            }
            
        } else if (state == 3) {
            questionText.paint(g);
            answerText.paint(g);

        } else if (state == 4) {
            titleLabel.paint(g);
            termsText.paint(g);
            urlText.paint(g);
            acceptText.paint(g);
            
        } else if (state == 5) {
            expiredTitle.paint(g);
            expiredText.paint(g);
            expiredUrl.paint(g);
        }
    }

    /**
     * Handles input passed to this screen.
     *
     * @param key Scan-code or ASCII code of the key that was pressed. 
     */
    public final void handleKey(int key) {
        // splash screen
        if (state == 0) {
            // These keys open the site. If the request fails it is ignored and the screen stays as
            // it is.
            if ((key == -8) || (key == -260) || (key == -256) || (key == '*')) {
                try {
                    GalroNorMidlet.instance.platformRequest("http://tickerpad.example");
                } catch (ConnectionNotFoundException cnfe) {
                }
                
            } else if ((key == -257) || (key == '#')) {
                // schedule the next screen
                GalroNorMidlet.instance.scheduleScreen(2);
            }

        // TOS Screen
        } else if (state == 1) {
            if ((key == -8) || (key == -260)) {
                try {
                    GalroNorMidlet.instance.platformRequest("http://tickerpad.example");
                } catch (ConnectionNotFoundException cnfe) {
                }
                
            } else if ((key == -257) || (key == '#')) {
                // mark the terms as accepted
                PortfolioStore resources = GalroNorMidlet.instance.resources;
                // Only this key stores acceptance. The decline keys below leave for screen 2
                // without setting the flag.
                resources.setFlag(true);

                // tell the midlet to schedule the next screen
                GalroNorMidlet.instance.scheduleScreen(2);
                
            } else if ((key == -256) || (key == '*')) {
                // schedule the next screen
                GalroNorMidlet.instance.scheduleScreen(2);
            }

        } else if (state == 2) {
            // pressing "#" leaves the faqs list
            if ((key == -257) || (key == '#')) {
                // schedule the next screen
                GalroNorMidlet.instance.scheduleScreen(2);
                
            } else if ((key == -8) || (key == -260)) {
                // display only the selected faq with its answer and
                // save the faq so the list can be restored later
                String question = focused.getText();
                // focused is the highlighted FAQ item, so this lookup returns the answer stored
                // for it.
                String answer = (String) faqAnswers.get(focused);

                // width available to the labels
                int width = super.width - 12;
                questionText = new TextLabel(question.length());
                questionText.left = 6;
                questionText.top = 6;
                questionText.font = Font.getFont(
                    Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
                questionText.foreColor = 0xFF32CD32;
                questionText.cursorPos = 0;
                questionText.hPad = 2;
                questionText.vPad = 5;
                questionText.width = width;
                questionText.setText(question);
                questionText.height = questionText.getTextHeight();
            
                answerText = new TextLabel(answer.length());
                answerText.left = 6;
                answerText.top = questionText.top + questionText.height;
                answerText.font = Font.getFont(
                    Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                answerText.foreColor = 0xFF000000;
                answerText.cursorPos = 0;
                answerText.hPad = 2;
                answerText.vPad = 2;
                answerText.width = width;
                answerText.setText(answer);
                answerText.height = answerText.getTextHeight();
            
                // While only the answer is shown, the list item is kept in savedFaq and focus is
                // cleared. State 3 puts it back.
                savedFaq = focused;
                focused = null;

                // set new content height
                int minContent = super.controller.getViewHeight();
                int contentSize = answerText.top + answerText.height;
                setContentHeight(Math.max(contentSize, minContent));
            
                state = 3;
            }

        } else if (state == 3) {
            // return to the faqs list display
            if ((key == -257) || (key == '#')) {
                // Restores the list view: focus goes back to the saved item, the content height
                // returns to the list's, and scrolling goes to that item's bottom edge.
                focused = savedFaq;

                int minContent = super.controller.getViewHeight();
                int lastFaqPos = faqItems.length - 1;
                TextCell lastComponent = faqItems[lastFaqPos];
                int contentSize = lastComponent.top + lastComponent.height;
                setContentHeight(Math.max(contentSize, minContent));
                final int position = savedFaq.top + savedFaq.height;
                super.controller.setScrollPosition(position);
                state = 2;
            }
            
        } else if (state == 4) {
            if ((key == -8) || (key == -260)) {
                try {
                    GalroNorMidlet.instance.platformRequest("http://tickerpad.example");
                } catch (ConnectionNotFoundException cnfe) {
                }
                
            } else if ((key == -257) || (key == '#')) {
                // schedule the next screen
                GalroNorMidlet.instance.scheduleScreen(2);
            }
        }

        // This is a separate if rather than part of the chain above. No branch there switches to
        // state 5, so a key is handled only once.
        if (state == 5) {
            if ((key == -8) || (key == -257) || (key == -260) || (key == '#')) {
                try {
                    GalroNorMidlet.instance.platformRequest("http://tickerpad.example");
                    // Shutdown follows only a request that did not throw; on failure the midlet
                    // keeps running.
                    GalroNorMidlet.instance.shutdown();
                } catch (ConnectionNotFoundException cnfe) {
                }
                
            } else if ((key == -256) || (key == '*')) {
                GalroNorMidlet.instance.shutdown();
            }
        }

        // let the base form handle the key
        onKey(key);
    }

    /**
     * We override this method to store the original style of the node to be
     * focused before underlining it.
     *
     * @param toFocus The component to focus.
     */
    protected final void highlightItem(FocusNode toFocus) {
        // Only one style is saved. clearHighlight must restore the current item before another is
        // highlighted, or the first item's style is lost.
        savedStyle = toFocus.font.getStyle();

        // add underlined effect
        toFocus.font = Font.getFont(Font.FACE_PROPORTIONAL,
                                    toFocus.font.getStyle() | Font.STYLE_UNDERLINED,
                                    toFocus.font.getSize());
        focused = toFocus;
    }

    /**
     * Restores the original style of the focused component.
     */
    protected final void clearHighlight() {
        // restore to original style
        focused.font = Font.getFont(Font.FACE_PROPORTIONAL,
                                    savedStyle, focused.font.getSize());
    }
}
