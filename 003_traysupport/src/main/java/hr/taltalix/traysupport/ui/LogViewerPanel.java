/*
 * Shows the text of one of two log providers in a read-only area, with radio buttons choosing
 * between the server log and the error log. Both radio buttons and the refresh button share one
 * listener that calls loadData, so any click reloads the full text of the selected provider. The
 * server log is selected when its button is created, so the first load, made while the text area
 * is built, shows the server log.
 */
package hr.taltalix.traysupport.ui;

import hr.taltalix.traysupport.application.LogProvider;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Log viewer panel (server log and error log).
 * 
 */
public class LogViewerPanel extends JPanel {

    private JTextArea logTextArea;

    /**
     * Keeps the two radio buttons mutually exclusive so loadData sees exactly one selected.
     */
    private ButtonGroup buttonGroup = new ButtonGroup();

    private JRadioButton errorLogRadioButton;

    private JRadioButton serverLogRadioButton;

    private JButton refreshButton;

    private LogProvider serverLogProvider;

    private LogProvider errorLogProvider;

    /**
     * Listener that reloads the log.
     */
    private ActionListener loadDataActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            loadData();
        }
    };

    /**
     * Constructor.
     * @param serverLogProvider log provider.
     * @param errorLogProvider error log provider.
     */
    public LogViewerPanel(LogProvider serverLogProvider, LogProvider errorLogProvider) {
        this.serverLogProvider = serverLogProvider;
        this.errorLogProvider = errorLogProvider;
        layoutComponents();
    }

    /**
     * Setup the component.
     */
    private void layoutComponents() {
        removeAll();
        setLayout(new BorderLayout());
        
        // The upper panel must be built first, because the radio buttons it creates are read by
        // the loadData call made while the text area is built.
        this.add(getNewUpperPanel(), BorderLayout.NORTH);
        add(new JScrollPane(getLogTextArea()));
    }

    /**
     * Initializes the upper panel.
     * @return new upper panel.
     */
    private JPanel getNewUpperPanel() {
        JPanel upperPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagContraints = new GridBagConstraints();
        gridBagContraints.gridx = 0;
        gridBagContraints.gridy = 0;
        gridBagContraints.insets = new Insets(5, 5, 5, 5);
        gridBagContraints.anchor = GridBagConstraints.WEST;
        upperPanel.add(getServerLogRadioButton(), gridBagContraints);
        gridBagContraints.gridy++;
        upperPanel.add(getErrorLogRadioButton(), gridBagContraints);

        // Glue in the middle column takes all spare width (weightx 1), pushing the refresh button
        // to the right edge.
        gridBagContraints.gridx = 1;
        gridBagContraints.gridy = 0;
        gridBagContraints.gridheight = 2;
        gridBagContraints.weightx = 1;
        gridBagContraints.anchor = GridBagConstraints.CENTER;
        upperPanel.add(Box.createGlue(), gridBagContraints);

        // Reuses the constraints, so the refresh button keeps gridheight 2 and spans both radio
        // rows, sitting at their bottom right.
        gridBagContraints.gridx++;
        gridBagContraints.weightx = 0;
        gridBagContraints.anchor = GridBagConstraints.SOUTHEAST;
        upperPanel.add(getRefreshButton(), gridBagContraints);
        
        return upperPanel;
    }

    /**
     * Initializes error log radio button.
     * @return radio button.
     */
    private JRadioButton getErrorLogRadioButton() {
        if (null != errorLogRadioButton) {
            return errorLogRadioButton;
        }
        errorLogRadioButton = new JRadioButton("error log");
        errorLogRadioButton.addActionListener(loadDataActionListener);
        buttonGroup.add(errorLogRadioButton);
        return errorLogRadioButton;
    }

    /**
     * Initializes server log radio button.
     * @return radio button.
     */
    private JRadioButton getServerLogRadioButton() {
        if (null != serverLogRadioButton) {
            return serverLogRadioButton;
        }
        serverLogRadioButton = new JRadioButton("server log");
        serverLogRadioButton.addActionListener(loadDataActionListener);
        serverLogRadioButton.setSelected(true);
        buttonGroup.add(serverLogRadioButton);
        return serverLogRadioButton;
    }

    /**
     * Initializes refresh button.
     * @return refresh button.
     */
    private JButton getRefreshButton() {
        if (null != refreshButton) {
            return refreshButton;
        }
        refreshButton = new JButton("Refresh");
        refreshButton.addActionListener(loadDataActionListener);
        return refreshButton;
    }

    /**
     * Loads data.
     */
    public void loadData() {
        if (getServerLogRadioButton().isSelected()) {
            // Replaces the whole text with the provider's current log rather than appending to it.
            logTextArea.setText(serverLogProvider.getLog());
        } else {
            logTextArea.setText(errorLogProvider.getLog());
        }
    }

    /**
     * Initializes log text area.
     * @return log text area.
     */
    private JTextArea getLogTextArea() {
        if (logTextArea != null) {
            return logTextArea;
        }
        logTextArea = new JTextArea();
        logTextArea.setEditable(false);
        // Called only after logTextArea is assigned, because loadData writes to the field
        // directly.
        loadData();
        return logTextArea;
    }

    /**
     * Displays log in new frame.
     */
    public void showFrame() {
        // Builds a new frame on each call with this panel as its content.
        JFrame frame = new JFrame("Server log");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setSize(300, 200);
        frame.setContentPane(this);
        frame.setVisible(true);
    }

}
