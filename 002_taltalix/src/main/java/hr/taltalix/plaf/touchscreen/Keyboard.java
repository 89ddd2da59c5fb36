/*
 * Builds an abstract on-screen keyboard panel that edits a copy of a given text component, or that
 * component itself in inplace mode. Every key button is a KeyboardKeyAction that looks up a
 * KeyboardKey in a map filled at construction. Ordinary characters are dispatched straight to the
 * field as KEY_TYPED events. Enter, Tab, Backspace and the modifier toggles go through an AWT
 * Robot to whichever component has focus. Subclasses lay out the buttons through putButton and
 * must assign keyboardPanel, textPanel and buttonBackSpace. Commit and cancel are reported to
 * registered KeyboardListeners.
 */
package hr.taltalix.plaf.touchscreen;

import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.ui.DocumentAdapter;
import hr.taltalix.common.ui.JButtonCancel;
import hr.taltalix.common.utilities.Utilities;
import hr.taltalix.common.utilities.UtilitiesFont;
import hr.taltalix.common.utilities.UtilitiesTouchScreen;
import hr.taltalix.plaf.touchscreen.event.KeyboardListener;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.util.EventListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class Keyboard extends JPanel {
   private final static Log LOGGER = LogFactory.getLog(Keyboard.class); 
	
	/**
	 * Sends OS-level key events for the modifier toggles and for Enter, Tab and Backspace. A key
	 * it presses stays held until keyRelease is called, which is why undoModifiers exists.
	 */
	private Robot robot;

	protected JPanel keyboardPanel;

	protected JPanel textPanel;

	protected JButton button1;

	protected JButton button2;

	protected JButton button3;

	protected JButton button4;

	protected JButton button5;

	protected JButton button6;

	protected JButton button7;

	protected JButton button8;

	protected JButton button9;

	protected JButton button0;

	protected JButton buttonQ;

	protected JButton buttonW;

	protected JButton buttonE;

	protected JButton buttonR;

	protected JButton buttonT;

	protected JButton buttonZ;

	protected JButton buttonU;

	protected JButton buttonI;

	protected JButton buttonO;

	protected JButton buttonP;

	protected JButton buttonSH;

	protected JButton buttonDJ;

	protected JButton buttonA;

	protected JButton buttonS;

	protected JButton buttonD;

	protected JButton buttonF;

	protected JButton buttonG;

	protected JButton buttonH;

	protected JButton buttonJ;

	protected JButton buttonK;

	protected JButton buttonL;

	protected JButton buttonCH;

	protected JButton buttonCJ;

	protected JButton buttonZH;

	protected JButton buttonY;

	protected JButton buttonX;

	protected JButton buttonC;

	protected JButton buttonV;

	protected JButton buttonB;

	protected JButton buttonN;

	protected JButton buttonM;

	protected JButton buttonZarez;

	protected JButton buttonTocka;

	protected JButton buttonCrta;

	private JButton buttonEnter;

	protected JButton buttonTab;

	protected JToggleButton buttonCapsLock;

	protected JToggleButton buttonLShift;

	protected JButton buttonManje;

	protected JToggleButton buttonRShift;

	private Insets buttonMargins;

	protected JToggleButton buttonLCtrl;

	protected JButton buttonSpace;

	protected JButton buttonApostrof;

	protected JButton buttonPlus;

	protected JToggleButton buttonAltGr;

	protected JToggleButton buttonAlt;

	protected JToggleButton buttonRCtrl;

	protected JButton buttonBackSpace;

	/**
	 * Keyed by the char code of each key's unshifted character, for example '1' under 49. It is
	 * filled in initialize, so it must be ready before any KeyboardKeyAction is built.
	 */
	private HashMap<Integer, KeyboardKey> keyboardMap = null;

	/**
	 * Editable copy of the original component, of the same Swing type, so typing does not touch
	 * the original unless editInplace is set.
	 */
	protected JTextComponent textArea;

	private JButton cancelButton;

	private final JTextComponent originalTextComponent;

	/**
	 * Passed to every GridBagConstraints built in putButton, so changing it only affects buttons
	 * placed after the change.
	 */
	private Insets buttonInsets = new Insets(2, 2, 0, 0);

	protected boolean editInplace = false;

	// da li koristimo alternative
	private boolean alternatives = true;

	/**
	 * A null argument is replaced by Insets(5, 5, 0, 0), which differs from the field's initial
	 * Insets(2, 2, 0, 0).
	 */
	public void setButtonInsets(Insets buttonInsets) {
		if (buttonInsets == null) {
			buttonInsets = new Insets(5, 5, 0, 0);
		}
		this.buttonInsets = buttonInsets;
	}

	/**
	 * Takes textPanel out of this panel, so it needs the subclass to have created and added
	 * textPanel first. Afterwards simulateKey also types into the original component, and
	 * actionPerformed focuses the original instead of the copy.
	 */
	public void setEditInplace() {
		this.editInplace = true;
		remove(textPanel);
	}

	/**
	 * Only affects labels computed after this call, because KeyboardKeyAction sets its NAME once,
	 * in its constructor.
	 */
	public void hideAlternatives() {
		this.alternatives = false;
	}

	/**
	 * JPasswordField and JFormattedTextField both extend JTextField, so they must be tested before
	 * the JTextField branch or they would be copied as plain text fields. Any other component
	 * type, or null, is rejected with IllegalArgumentException.
	 */
	public Keyboard(JTextComponent originalTextComponent) {
		if (originalTextComponent == null) {
			throw new IllegalArgumentException();
		}

		this.originalTextComponent = originalTextComponent;

		if (originalTextComponent instanceof JPasswordField) {
			textArea = new JPasswordField();
		} else if (originalTextComponent instanceof JFormattedTextField) {
			JFormattedTextField originalField = (JFormattedTextField) originalTextComponent;
			textArea = new JFormattedTextField("");
			JFormattedTextField textField = (JFormattedTextField) textArea;
			// A formatted field is copied by value and formatter factory rather than by text, so
			// the copy parses and displays the same way as the original.
			textField.setValue(originalField.getValue());
			textField.setFormatterFactory(originalField.getFormatterFactory());
		} else if (originalTextComponent instanceof JTextField) {
			textArea = new JTextField("");
			textArea.setText(originalTextComponent.getText());
		} else if (originalTextComponent instanceof JTextArea) {
			textArea = new JTextArea("");
			textArea.setText(originalTextComponent.getText());
		} else {
			throw new IllegalArgumentException();
		}

		// The copy is shown in a bold 21-point version of its own font.
		textArea.setFont(UtilitiesFont.setBold(UtilitiesFont.setSize(textArea.getFont(), 21)));

		buttonMargins = new Insets(3, 0, 0, 0);
		try {
			initialize();
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs once from the constructor. The key map is built before the Robot and the toggle
	 * buttons, and the listeners on textArea connect typing to commit handling.
	 */
	private void initialize() throws FileNotFoundException {
		addHierarchyListener(new HierarchyListener() {
           boolean windowListenerSet = false;
			public void hierarchyChanged(HierarchyEvent e) {
				// The window listener is added only once, on the first time this panel becomes
				// showing, even if it is hidden and shown again.
				if (windowListenerSet) {
					return;
				}
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == HierarchyEvent.SHOWING_CHANGED) {
					if (isShowing()) {
						windowListenerSet = true;
						Window window = SwingUtilities.windowForComponent(Keyboard.this);
						// When the window closes, is iconified or loses activation, every held
						// modifier including Caps Lock is released. Otherwise the Robot's pressed
						// Shift, Ctrl or Alt would stay down for other windows.
						window.addWindowListener(new WindowAdapter() {
							@Override
							public void windowClosing(final WindowEvent e) {
								undoModifiers(true);
							}

							@Override
							public void windowIconified(final WindowEvent e) {
								undoModifiers(true);
							}

							@Override
							public void windowDeactivated(final WindowEvent e) {
								undoModifiers(true);
							}
						});
					}
				}
			}
		});

		readKeyboardKeys();
		try {
			robot = new Robot();
		} catch (AWTException ex) {
			throw new RuntimeException(ex);
		}

		buttonLShift = new JToggleButton("Shift");
		buttonRShift = new JToggleButton("Shift");
		buttonLCtrl = new JToggleButton("Ctrl");
		buttonRCtrl = new JToggleButton("Ctrl");
		buttonAlt = new JToggleButton("Alt");
		buttonAltGr = new JToggleButton("AltGr");
		buttonCapsLock = new JToggleButton("Caps Lock");

		// Each left and right pair mirrors its partner before calling the shared handler. The
		// handlers only read the left button, so the left one must hold the current state.
		buttonLShift.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonRShift.setSelected(buttonLShift.isSelected());
				shiftKey();
			}
		});
		buttonRShift.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonLShift.setSelected(buttonRShift.isSelected());
				shiftKey();
			}
		});
		buttonLCtrl.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonRCtrl.setSelected(buttonLCtrl.isSelected());
				ctrlKey();
			}
		});
		buttonRCtrl.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonLCtrl.setSelected(buttonRCtrl.isSelected());
				ctrlKey();
			}
		});
		buttonAltGr.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				altGrKey();
			}
		});
		buttonAlt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				altKey();
			}
		});
		buttonCapsLock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				capsKey();
			}
		});

		// uzimam samo jedno polje za unos tako da na fokusu
		// moram selectati tekst ako postoji
		textArea.addFocusListener(Utilities.SELECT_ON_FOCUS_LISTENER);
		// A zero preferred width lets the layout decide the width, while the height is fixed at 50
		// pixels.
		textArea.setPreferredSize(new Dimension(0, 50));
		// The Enter button sends VK_ENTER through the Robot to the focused textArea, and this
		// release handler turns it into a commit. In inplace mode focus goes to the original
		// component, so this handler is not reached.
		textArea.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					fireCommit();
				}
			}
		});
		// validateCommit is re-evaluated on every insert or removal, keeping the Enter button's
		// enabled state current.
		textArea.getDocument().addDocumentListener(new DocumentAdapter() {
			public void textChange(DocumentEvent e) {
				getButtonEnter().setEnabled(validateCommit());
			}
		});

	}

	/**
	 * Created lazily on first request and looked up by the key code VK_ENTER, which is 10, the
	 * same as '\n' registered in readKeyboardKeys. Its initial enabled state comes from
	 * validateCommit.
	 */
	protected JButton getButtonEnter() {
		if (null != buttonEnter) {
			return buttonEnter;
		}
		buttonEnter = new JButton(new KeyboardKeyAction(KeyEvent.VK_ENTER));
		buttonEnter.setEnabled(validateCommit());
		return buttonEnter;
	}

	protected abstract void layoutComponents();

	/**
	 * Metoda je namijenjena overrideu. Bukvalno odlučuje da li želimo (ili ne)
	 * dozvoliti commit nakon svake promjene teksta. Ako ovdje vratimo false,
	 * onda je dugme commit disabled.
	 * 
	 * VAŽNO: Ova metoda se zove KAD GOD SE NEŠTO KUCA/BRIŠE !
	 */
	public boolean validateCommit() {
		return false;
	}

	/**
	 * Created lazily. A click notifies the listeners' onCancel without touching any text.
	 */
	public JButton getCancelButton() {
		if (null != cancelButton) {
			return cancelButton;
		}
		cancelButton = new JButtonCancel();
		UtilitiesTouchScreen.decorateButton(cancelButton);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fireCancel();
			}
		});
		return cancelButton;
	}

	/**
	 * Alt is held down for as long as the toggle is selected, and released when it is cleared.
	 */
	private void altKey() {
		if (buttonAlt.isSelected()) {
			robot.keyPress(KeyEvent.VK_ALT);
		} else {
			robot.keyRelease(KeyEvent.VK_ALT);
		}
	}

	/**
	 * Both branches tap Caps Lock once, so every click flips the system Caps Lock state. The
	 * toggle's selection is what actionPerformed reads.
	 */
	private void capsKey() {
		if (buttonCapsLock.isSelected()) {
			robot.keyPress(KeyEvent.VK_CAPS_LOCK);
			robot.keyRelease(KeyEvent.VK_CAPS_LOCK);
		} else {
			robot.keyPress(KeyEvent.VK_CAPS_LOCK);
			robot.keyRelease(KeyEvent.VK_CAPS_LOCK);
		}
	}

	private void ctrlKey() {
		if (buttonLCtrl.isSelected()) {
			robot.keyPress(KeyEvent.VK_CONTROL);
		} else {
			robot.keyRelease(KeyEvent.VK_CONTROL);
		}
	}

	/**
	 * AltGr is produced by holding Ctrl and then Alt, and released in the reverse order.
	 */
	private void altGrKey() {
		if (buttonAltGr.isSelected()) {
			robot.keyPress(KeyEvent.VK_CONTROL);
			robot.keyPress(KeyEvent.VK_ALT);
		} else {
			robot.keyRelease(KeyEvent.VK_ALT);
			robot.keyRelease(KeyEvent.VK_CONTROL);
		}
	}

	private void shiftKey() {
		if (buttonLShift.isSelected()) {
			robot.keyPress(KeyEvent.VK_SHIFT);
		} else {
			robot.keyRelease(KeyEvent.VK_SHIFT);
		}
	}

	/**
	 * For each selected modifier, the toggle is cleared and its handler is called so the Robot
	 * releases the key. Caps Lock is only cleared when includeCapsLock is true: true when the
	 * window is left, false after each typed key.
	 */
	public void undoModifiers(boolean includeCapsLock) {
		if (LOGGER.isInfoEnabled()) LOGGER.info("brisem modifiere");
		if (buttonLShift.isSelected()) {
			buttonLShift.setSelected(false);
			buttonRShift.setSelected(false);
			shiftKey();
		}
		if (buttonLCtrl.isSelected()) {
			buttonLCtrl.setSelected(false);
			buttonRCtrl.setSelected(false);
			ctrlKey();
		}
		if (buttonAltGr.isSelected()) {
			buttonAltGr.setSelected(false);
			altGrKey();
		}
		if (buttonAlt.isSelected()) {
			buttonAlt.setSelected(false);
			altKey();
		}
		if (includeCapsLock && buttonCapsLock.isSelected()) {
			buttonCapsLock.setSelected(false);
			capsKey();
		}
	}

	/**
	 * Places a one-cell button at grid column i, row j.
	 */
	protected void putButton(AbstractButton button, int i, int j) {
		putButton(button, i, j, 1, 1);
	}

	protected void putButton(AbstractButton button, int i, int j, int width, int height) {
		// The button is not focusable, so clicking it leaves focus on the text field that receives
		// the Robot's key events.
		button.setFocusable(false);
		button.setMargin(buttonMargins);
		// Every button gets a weight of 1 in both directions and fills its cell, so the keys share
		// the panel's space evenly.
		keyboardPanel.add(button,
				new GridBagConstraints(i, j, width, height, 1d, 1d, GridBagConstraints.LINE_START,
						GridBagConstraints.BOTH, buttonInsets, 0, 0));
	}

	/**
	 * Each entry gives the plain character, optionally a shifted and an alternative character, a
	 * type number, and whether the shifted character appears on the label. A second entry with the
	 * same plain character replaces the first. The '\n', '\t' and '\b' entries have codes 10, 9
	 * and 8, matching VK_ENTER, VK_TAB and VK_BACK_SPACE.
	 */
	private void readKeyboardKeys() throws FileNotFoundException {
		keyboardMap = new HashMap<Integer, KeyboardKey>();

		putKey('1', '!', 0, true);
		putKey('2', '"', 0, true);
		putKey('3', '#', 0, true);
		putKey('4', '$', 0, true);
		putKey('5', '%', 0, true);
		putKey('6', '&', 0, true);
		putKey('7', '/', 0, true);
		putKey('8', '(', 0, true);
		putKey('9', ')', 0, true);
		putKey('0', '=', '\u00a8', 2, true);
		putKey('\'', '?', 0, true);
		putKey('+', '*', 0, true);
		putKey('\b', 0);
		putKey('\t', 0);
		putKey('q', 'Q', '\\', 0, false);
		putKey('w', 'W', '|', 0, false);
		putKey('e', 'E', 0);
		putKey('r', 'R', 0);
		putKey('t', 'T', 0);
		putKey('z', 'Z', 0);
		putKey('u', 'U', 0);
		putKey('i', 'I', 0);
		putKey('o', 'O', 0);
		putKey('p', 'P', 0);
		putKey('\u0161', '\u0160', 0);
		putKey('\u0111', '\u0110', '\u00d7', 0, false);
		putKey('\n', 3);
		putKey('a', 'A', 0);
		putKey('s', 'S', 0);
		putKey('d', 'D', 0);
		putKey('f', 'F', '[', 0, false);
		putKey('g', 'G', ']', 0, false);
		putKey('h', 'H', 0);
		putKey('j', 'J', 0);
		putKey('k', 'K', '\u0142', 0, false);
		putKey('l', 'L', 0);
		putKey('\u010d', '\u010c', 0);
		putKey('\u0107', '\u0106', '\u00df', 0, false);
		putKey('\u017e', '\u017d', '\u00a4', 0, false);
		putKey('<', '>', 0, true);
		putKey('y', 'Y', 0);
		putKey('x', 'X', 0);
		putKey('c', 'C', 0);
		putKey('v', 'V', '@', 0, false);
		putKey('b', 'B', '{', 0, false);
		putKey('n', 'N', '}', 0, false);
		putKey('m', 'M', '^', 0, false);
		putKey(',', ';', 0, true);
		putKey('.', ':', 0, true);
		putKey('-', '_', 0, true);
		putKey(' ', 0);
	}

	/**
	 * The character is passed as both of the first two KeyboardKey arguments, and its char code
	 * becomes the map key.
	 */
	private void putKey(char value, int type) {
		keyboardMap.put((int) value, new KeyboardKey(value, value, type));
	}

	private void putKey(char value, char shiftValue, int type) {
		keyboardMap.put((int) value, new KeyboardKey(value, value, shiftValue, type));
	}

	private void putKey(char value, char shiftValue, int type, boolean showShiftValue) {
		KeyboardKey key = new KeyboardKey(value, value, shiftValue, type);
		key.setShowShifted(showShiftValue);
		keyboardMap.put((int) value, key);
	}

	private void putKey(char value, char shiftValue, char altShiftValue, int type, boolean showShiftValue) {
		KeyboardKey key = new KeyboardKey(value, value, shiftValue, altShiftValue, type);
		key.setShowShifted(showShiftValue);
		keyboardMap.put((int) value, key);
	}

	/**
	 * Shared fallback for key codes with no map entry, so a missing key still gets a button,
	 * labelled "N/A".
	 */
	private static final KeyboardKey nullKeyboardKey = new KeyboardKey(0) {
		public String getDisplayValue(boolean showAlternatives) {
			return "N/A";
		}
	};

	/**
	 * Only direct children of keyboardPanel that are JButtons with a KeyboardKeyAction are
	 * collected. The JToggleButton modifiers and the cancel button are therefore never included.
	 */
	public JButton[] getKeys() {
		List<JButton> keys = new LinkedList<JButton>();
		Component[] components = keyboardPanel.getComponents();
		for (int i = 0; i < components.length; i++) {
			Component component = components[i];
			if (component instanceof JButton) {
				JButton button = (JButton) component;
				if (button.getAction() instanceof KeyboardKeyAction) {
					keys.add(button);
				}
			}
		}
		return keys.toArray(new JButton[0]);
	}

	/**
	 * Disables every key whose plain character is absent from validCharacters. It never re-enables
	 * a key, so call enableAllKeys first to widen the set. For example, with "0123456789" only the
	 * digit keys stay enabled. Backspace is forced on, and Shift, Ctrl, Alt and AltGr are
	 * disabled. Caps Lock is left as it is.
	 */
	public void enableOnly(String validCharacters) {
		JButton[] keys = getKeys();
		for (int i = 0; i < keys.length; i++) {
			JButton button = keys[i];
			char value = ((KeyboardKeyAction) button.getAction()).getKeyboardKey().getValue();
			if (validCharacters.indexOf(value) == -1) {
				button.setEnabled(false);
			}
		}
		buttonBackSpace.setEnabled(true);
		buttonLShift.setEnabled(false);
		buttonRShift.setEnabled(false);
		buttonLCtrl.setEnabled(false);
		buttonRCtrl.setEnabled(false);
		buttonAlt.setEnabled(false);
		buttonAltGr.setEnabled(false);
	}

	/**
	 * Re-enables every key and the Shift, Ctrl, Alt and AltGr toggles. Caps Lock is not touched.
	 */
	public void enableAllKeys() {
		JButton[] keys = getKeys();
		for (int i = 0; i < keys.length; i++) {
			keys[i].setEnabled(true);
		}
		buttonLShift.setEnabled(true);
		buttonRShift.setEnabled(true);
		buttonLCtrl.setEnabled(true);
		buttonRCtrl.setEnabled(true);
		buttonAlt.setEnabled(true);
		buttonAltGr.setEnabled(true);
	}

	protected JButton createButton(int keyEvent) {
		return new JButton(new KeyboardKeyAction(keyEvent));
	}

	/**
	 * Keeps the KeyboardKey found for a key code and turns a button press into a Robot key or a
	 * typed character.
	 */
	protected class KeyboardKeyAction extends AbstractAction {
		private KeyboardKey keyboardKey;

		/**
		 * The label is computed once here, so changes to alternatives made after construction do
		 * not relabel the button.
		 */
		public KeyboardKeyAction(int keyEvent) {
			keyboardKey = keyboardMap.get(new Integer(keyEvent));
			if (keyboardKey == null) {
				keyboardKey = nullKeyboardKey;
			}
			if (getName() != null) {
				putValue(NAME, getName());
			}
		}

		public String getName() {
			// With alternatives hidden, a type-2 key shows only its plain character in large HTML
			// text. For example, the '0' entry, registered with type 2, is shown as just 0.
			if (!alternatives && keyboardKey.getType() == 2) {
				return "<html><h2>" + keyboardKey.getValue() + "</h2></html>";
			} else {
				return keyboardKey.getDisplayValue(alternatives);
			}
		}

		/**
		 * Builds a KEY_TYPED event and dispatches it to the component directly, without going
		 * through the operating system. Setting the key code to the character itself keeps the
		 * code and the char equal. In inplace mode a second event goes to the original component.
		 */
		protected void simulateKey(char value) {
			KeyEvent event = new KeyEvent(textArea, KeyEvent.KEY_TYPED, System.currentTimeMillis() + 5,
					0, KeyEvent.VK_UNDEFINED, value);
			event.setKeyCode(value);
			textArea.dispatchEvent(event);
			if (editInplace) {
				event = new KeyEvent(originalTextComponent, KeyEvent.KEY_TYPED, System.currentTimeMillis() + 5,
						0, KeyEvent.VK_UNDEFINED, value);
				event.setKeyCode(value);
				originalTextComponent.dispatchEvent(event);
			}
		}

		/**
		 * Enter, Tab and Backspace go through the Robot to the focused component, which is why the
		 * visible field (the input copy, or the original component in inplace mode) asks for focus
		 * first. All other keys are typed directly, and the first selected modifier decides which
		 * character is sent.
		 */
		public void actionPerformed(ActionEvent e) {
			(editInplace ? originalTextComponent : textArea).requestFocus();
			// The id is used as a Robot key code. That works for Enter, Tab and Backspace because
			// their char codes equal their VK constants.
			int id = keyboardKey.getId();
			if (!isTypedByKeyEvent((char) id)) {
				try {
					robot.keyPress(id);
					robot.keyRelease(id);
				} catch (Exception ex) {
					if (LOGGER.isWarnEnabled()) LOGGER.warn((char) id + "(" + id + ") key not recognised!", ex);
				}
			} else {
				char value;
				if (buttonLShift.isSelected()) {
					value = keyboardKey.getShiftValue();
					// doClick deselects Shift and runs its listener, which releases the Robot's
					// Shift. Shift therefore applies to one character only, and Ctrl and AltGr
					// below behave the same way. Caps Lock is not clicked, so it stays on.
					buttonLShift.doClick();
				} else if (buttonCapsLock.isSelected()) {
					value = Character.toUpperCase(keyboardKey.getValue());
				} else if (buttonLCtrl.isSelected()) {
					value = keyboardKey.getCtrlValue();
					buttonLCtrl.doClick();
				} else if (buttonAltGr.isSelected()) {
					value = keyboardKey.getAltGrValue();
					buttonAltGr.doClick();
				} else {
					value = keyboardKey.getValue();
				}
				// A zero character, for example from a key with no alternative value, is not
				// typed.
				if (value > 0) {
					simulateKey(value);
				}
			}
			// Releases any modifier still selected, including Alt, which none of the branches
			// above clears. Caps Lock is kept.
			undoModifiers(false);
		}

		public KeyboardKey getKeyboardKey() {
			return keyboardKey;
		}

		/**
		 * Treba li ju simulirati putem Robot ili putem keyEvent-a
		 */
		private boolean isTypedByKeyEvent(char value) {
			// Only newline, tab and backspace go through the Robot. Every other character is typed
			// as a KEY_TYPED event.
			if ("\n\t\b".indexOf(Character.toString(value)) >= 0) {
				return false;
			} else {
				return true;
			}
		}

	}

	public JTextComponent getTextArea() {
		return textArea;
	}

	/**
	 * Listeners are stored in JComponent's listenerList and called in the order that getListeners
	 * returns them.
	 */
	protected void fireCancel() {
		CancelEvent event = new CancelEvent(this);
		EventListener[] listeners = listenerList.getListeners(KeyboardListener.class);
		for (int i = 0; i < listeners.length; i++) {
			((KeyboardListener) listeners[i]).onCancel(event);
		}
	}

	/**
	 * The commit event carries only this keyboard as its source. Listeners read the edited text
	 * through getTextArea.
	 */
	protected void fireCommit() {
		CommitEvent<String> event = new CommitEvent<String>(this);
		EventListener[] listeners = listenerList.getListeners(KeyboardListener.class);
		for (int i = 0; i < listeners.length; i++) {
			((KeyboardListener) listeners[i]).onCommit(event);
		}
	}

	public void addKeyboardListener(KeyboardListener keyboardListener) {
		this.listenerList.add(KeyboardListener.class, keyboardListener);
	}

	public void removeKeyboardListener(KeyboardListener keyboardListener) {
		this.listenerList.remove(KeyboardListener.class, keyboardListener);
	}

}
