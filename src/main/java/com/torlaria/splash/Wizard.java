/*
 * Steps through pages shown one at a time in a CardLayout, with an optional caption card above
 * each page and close, back, next and finish buttons below. Each page's card name is its index,
 * and cardNames and navNames are parallel lists indexed by page. A page added without its own
 * caption reuses the last caption card. showPage switches both cards, sets currentPage and
 * refreshes the buttons, while the can*, isFinishEnabled, canHelp and helpRequested hooks can veto
 * or extend each step. Add the pages, then call showFirstPage.
 */
package com.torlaria.splash;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class Wizard extends JPanel {

	/**
	 * Each icon is loaded once for the class from a resource beside it and scaled to 16 by 16
	 * pixels.
	 */
	private static final ImageIcon forwardIcon =
			new ImageIcon(Toolkit.getDefaultToolkit().getImage(Wizard.class.getResource("forward.gif")).getScaledInstance(16,16, Image.SCALE_SMOOTH));

	private static final ImageIcon backIcon =
			new ImageIcon(Toolkit.getDefaultToolkit().getImage(Wizard.class.getResource("back.gif")).getScaledInstance(16,16, Image.SCALE_SMOOTH));

	private static final ImageIcon cancelIcon =
			new ImageIcon(Toolkit.getDefaultToolkit().getImage(Wizard.class.getResource("xmark.gif")).getScaledInstance(16,16, Image.SCALE_SMOOTH));

	private static final ImageIcon okIcon =
			new ImageIcon(Toolkit.getDefaultToolkit().getImage(Wizard.class.getResource("checkmark.gif")).getScaledInstance(16,16, Image.SCALE_SMOOTH));

	JButton nextButton, prevButton, finishButton, closeButton, helpButton;

	JPanel cardPanel, navPanel;

	CardLayout cardLayout, navLayout;

	Vector cardNames=new Vector();

	Vector navNames=new Vector();

	int currentPage=0;

	int pageCount=0;

	/**
	 * Counts caption cards. Because the count is pre-incremented, pages added before the first
	 * caption get nav name "0", which no card carries.
	 */
	int navCount=0;

	public Wizard() {
		super(new BorderLayout());
		createButtons();
		add(cardPanel = new JPanel(cardLayout = new CardLayout()), BorderLayout.CENTER);
		cardPanel.setBorder(BorderFactory.createEmptyBorder(8,8,4,8));
		add(navPanel = new JPanel(navLayout = new CardLayout()), BorderLayout.NORTH);
		navPanel.setBorder(BorderFactory.createEmptyBorder(4,8,8,8));
	}

	public void addPage(Component comp) {
		addPageWithNav(comp,null);
	}

	/**
	 * Example, as in main: caption, plain, plain, caption gives cardNames 0 to 3 and navNames 1,
	 * 1, 1, 2, so the two plain pages keep the first caption.
	 */
	public void addPageWithNav(Component comp,Component navComp) {
		String cardName = String.valueOf(pageCount++);
		cardPanel.add(comp,cardName);
		cardNames.addElement(cardName);
		String navName = null;
		if (navComp==null) {
			navName = String.valueOf(navCount);
		} else {
			navName = String.valueOf(++navCount);
			navPanel.add(navComp,navName);
		}
		navNames.addElement(navName);
	}

	public void addPageWithCaption(Component comp,String caption) {
		Component navComp = MultiLineLabel.createLabel(caption);
		addPageWithNav(comp,navComp);
	}

	/**
	 * Runs from the constructor before cardPanel and navPanel exist, so an override must not use
	 * them. Each listener is given this wizard.
	 */
	protected void createButtons() {
		nextButton = new JButton(GuiMessages.getMessages().getString("Button.Next"),forwardIcon);
		nextButton.addActionListener(new DeleteActionListener(this));
		prevButton = new JButton(GuiMessages.getMessages().getString("Button.Prev"),backIcon);
		prevButton.addActionListener(new CopyActionListener(this));
		finishButton = new JButton(GuiMessages.getMessages().getString("Button.Finish"),okIcon);
		finishButton.addActionListener(new RenameActionListener(this));
		closeButton = new JButton(GuiMessages.getMessages().getString("Button.Close"),cancelIcon);
		closeButton.addActionListener(new OpenActionListener(this));
		helpButton = new JButton(GuiMessages.getMessages().getString("Button.Help"));
		helpButton.addActionListener(new RefreshActionListener(this));
		JPanel panel = new JPanel();
		panel.add(closeButton);
		panel.add(prevButton);
		panel.add(nextButton);
		panel.add(finishButton);
		add(panel,BorderLayout.SOUTH);
	}

	/**
	 * Does nothing when the wizard is not inside a window.
	 */
	protected void closeWindow() {
		Window win = (Window) SwingUtilities.getAncestorOfClass(Window.class,this);
		if (win!=null) {
			win.dispose();
		}
	}

	/**
	 * Example: with 4 pages and page 3 showing, Next is disabled and Previous enabled. Finish and
	 * help depend on the hooks.
	 */
	public void updateButtons() {
		nextButton.setEnabled(currentPage<pageCount-1);
		prevButton.setEnabled(currentPage>0);
		finishButton.setEnabled(isFinishEnabled(currentPage));
		helpButton.setEnabled(canHelp(currentPage));
	}

	public boolean isFinishEnabled(int page) {
		return true;
	}

	public boolean canHelp(int page) {
		return false;
	}

	public static void main(String[] args) {
		JFrame frame = new JFrame("Wizard Test");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		Wizard w = new Wizard();
		w.addPageWithCaption(new JLabel("Page 1"),"This is a test of the Wizard class. It has some simple pages you can go through.");
		w.addPage(new JLabel("Page 2"));
		w.addPage(new JLabel("Page 3"));
		w.addPageWithCaption(new JLabel("Page 4"),"The End of the Test.");
		w.showFirstPage();
		frame.getContentPane().add(w,BorderLayout.CENTER);
		frame.pack();
		frame.show();
	}

	public boolean canClose(int currentPage) {
		return true;
	}

	public void onClose(ActionEvent e) {
		if (canClose(currentPage)) {
			closeWindow();
		}
	}

	public boolean canFinish(int currentPage) {
		return true;
	}

	public void onFinish(ActionEvent e) {
		if (canFinish(currentPage)) {
			closeWindow();
		}
	}

	public void helpRequested(int currentPage) {
	}

	public void onHelp(ActionEvent e) {
		helpRequested(currentPage);
	}

	public boolean canGoNext(int currentPage) {
		return true;
	}

	public void onNext(ActionEvent e) {
		// currentPage reaches pageCount only when there are no pages (both 0), so Next then
		// finishes. On the last page, Next also finishes instead of moving on.
		if (currentPage>=pageCount) {
			onFinish(e);
		} else if (canGoNext(currentPage)) {
			if (currentPage>=(pageCount-1)) {
				onFinish(e);
			} else {
				showPage(currentPage+1);
			}
		}
	}

	public boolean canGoBack(int currentPage) {
		return true;
	}

	public void onBack(ActionEvent e) {
		if (currentPage>0 && canGoBack(currentPage)) {
			showPage(currentPage-1);
		}
	}

	public void showFirstPage() {
		// With no pages, showPage(0) would throw, so nothing is shown.
		if (pageCount == 0) {
			return;
		}
		showPage(0);
	}

	public void showPage(int page) {
		if (page<0 || page>=pageCount) {
			throw new IllegalArgumentException("Invalid page number "+page);
		}
		cardLayout.show(cardPanel,(String)cardNames.elementAt(page));
		navLayout.show(navPanel,(String)navNames.elementAt(page));
		// Set before updateButtons, which reads it.
		currentPage=page;
		updateButtons();
		// The root pane is null until the wizard is inside a window, so showing the first page
		// before adding the wizard to a frame, as main does, sets no default button.
		JRootPane rp = getRootPane();
		if (rp!=null) {
			// The first enabled of next, finish and close becomes the default button
			if (nextButton.isEnabled()) {
				rp.setDefaultButton(nextButton);
			} else if (finishButton.isEnabled()) {
				rp.setDefaultButton(finishButton);
			} else if (closeButton.isEnabled()) {
				rp.setDefaultButton(closeButton);
			}
		}
	}

}
