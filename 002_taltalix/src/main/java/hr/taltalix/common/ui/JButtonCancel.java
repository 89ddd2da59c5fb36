package hr.taltalix.common.ui;

import javax.swing.JButton;

/**
 * Button that closes a dialog without saving.
 */
public class JButtonCancel extends JButton {

    public JButtonCancel() {
        // Only the caption is set; the dialog has to add the listener that closes it.
        super("Odustani");
    }
}
