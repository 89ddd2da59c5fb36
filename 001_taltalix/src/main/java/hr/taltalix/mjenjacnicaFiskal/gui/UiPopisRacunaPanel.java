/*
 * Builds the invoice list screen in code with IntelliJ's GridLayoutManager and hands each
 * component out through getters, so another class can read the chosen date, fill the table and
 * react to the buttons. The constructor runs the layout builder once. That builder first creates
 * the date chooser, then places every other component in a five-row, three-column grid, with a
 * nested date row at the top. A setter replaces only the field, not the component already placed
 * in the grid.
 */
package hr.taltalix.mjenjacnicaFiskal.gui;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.toedter.calendar.JDateChooser;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Holds the invoice list screen: a date picker, a table and buttons whose listeners are attached
 * elsewhere through the getters. All components on the screen are created in the constructor, so
 * their getters return a non-null component after construction; the day, month and year text
 * fields are not created, so their getters return null unless a setter filled them.
 */
public class UiPopisRacunaPanel {
    /**
     * The three filter buttons (all, non-fiscalized, fiscalized) get distinct action commands in
     * the layout builder, so one shared listener can tell them apart with getActionCommand;
     * buttons given no command report their label text instead.
     */
    private JButton sviRacuniButton;
    private JButton nefiskaliziraniRacuniButton;
    /**
     * Placed inside a scroll pane that fills row 2 across all three columns; this class sets no
     * model, so the rows shown are whatever model a caller installs through the getter.
     */
    private JTable racuniTable;
    private JButton fiskalizirajSveRacuneButton;
    private JPanel mainPanel;
    private JButton fiskaliziraniRacuniButton;
    private JPanel datumPanel;
    private JTextField mjesecTextField;
    private JTextField godinaTextField;
    private JTextField danTextField;
    private JButton osvjeziRacuneButton;
    private JButton unesiParagonBlokButton;

    public JDateChooser getJDateChooser() {
        return jDateChooser;
    }

    /**
     * Swaps only the reference: the chooser already added to the date row stays on screen, and
     * getSelectedDate then reads the new object instead.
     */
    public void setJDateChooser(JDateChooser jDateChooser) {
        this.jDateChooser = jDateChooser;
    }

    public JPanel getDatumPanel() {return datumPanel;}
    public void setDatumPanel(JPanel datumPanel) {
        this.datumPanel = datumPanel;
    }
    public JTextField getMjesecTextField() {
        return mjesecTextField;
    }
    public void setMjesecTextField(JTextField mjesecTextField) {
        this.mjesecTextField = mjesecTextField;
    }
    public JTextField getGodinaTextField() {
        return godinaTextField;
    }

    public void setGodinaTextField(JTextField godinaTextField) {
        this.godinaTextField = godinaTextField;
    }

    public JTextField getDanTextField() {
        return danTextField;
    }

    public void setDanTextField(JTextField danTextField) {
        this.danTextField = danTextField;
    }

    public JButton getIspisiRacunButton() {
        return ispisiRacunButton;
    }

    public void setIspisiRacunButton(JButton ispisiRacunButton) {
        this.ispisiRacunButton = ispisiRacunButton;
    }

    public JButton getFiskalizirajRacunButton() {
        return fiskalizirajRacunButton;
    }

    public void setFiskalizirajRacunButton(JButton fiskalizirajRacunButton) {
        this.fiskalizirajRacunButton = fiskalizirajRacunButton;
    }

    private JButton ispisiRacunButton;
    private JButton fiskalizirajRacunButton;
    /**
     * Created by createUIComponents before any other component, because the layout builder
     * configures it and adds it to the date row.
     */
    private JDateChooser jDateChooser;


    /**
     * After this returns the whole component tree exists, and getMainPanel gives its root, which a
     * caller must add to a window for the screen to appear.
     */
    public UiPopisRacunaPanel() {
        $$$setupUI$$$();
    }

    public JButton getSviRacuniButton() {
        return sviRacuniButton;
    }

    public JButton getNefiskaliziraniRacuniButton() {
        return nefiskaliziraniRacuniButton;
    }

    public JTable getRacuniTable() {
        return racuniTable;
    }

    public JButton getFiskalizirajSveRacuneButton() {
        return fiskalizirajSveRacuneButton;
    }

    public JButton getFiskaliziraniRacuniButton() {
        return fiskaliziraniRacuniButton;
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }


    /* vraca datum kao tip Date */
    public Date getSelectedDate() {
        // When the chooser holds no date, a modal dialog with a null parent, so centred on the
        // screen, warns the user, and null is still returned; every caller must check the result
        // before using it.
        Date datum = jDateChooser.getDate();
        if (datum == null) {
            JOptionPane.showMessageDialog(null, "Datum nije dobro unesen!,");
        }
        return datum;
    }

    public JButton getOsvjeziRacuneButton() {
        return osvjeziRacuneButton;
    }

    public JButton getUnesiParagonBlokButton() {
        return unesiParagonBlokButton;
    }

    /**
     * Sets the day.month.year pattern, so a date is shown and typed as two-digit day, two-digit
     * month and four-digit year separated by dots.
     */
    private void createUIComponents() {
        jDateChooser = new JDateChooser();
        jDateChooser.setDateFormatString("dd.MM.yyyy");
        jDateChooser.setVisible(true);
    }

    /* gradi izgled forme */
    private void $$$setupUI$$$() {
        // The chooser must exist before the rest of this method runs, since it is configured and
        // placed further down. The main grid has 5 rows and 3 columns with no insets, and the -1
        // gaps leave the layout's default spacing.
        createUIComponents();
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(5, 3, new Insets(0, 0, 0, 0), -1, -1));
        // A titled border with a null title draws no caption, so only the spacing of the empty
        // 5-pixel border shows around the grid.
        mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null));

        // Row 1 holds the three filter buttons: all in column 0, non-fiscalized in column 1,
        // fiscalized in column 2; each fills its cell horizontally and keeps a fixed height.
        nefiskaliziraniRacuniButton = new JButton();
        nefiskaliziraniRacuniButton.setActionCommand("NEFISKALIZIRANI_RACUNI");
        nefiskaliziraniRacuniButton.setText("Nefiskalizirani računi");
        mainPanel.add(nefiskaliziraniRacuniButton, new GridConstraints(1, 1, 1, 1,
                GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));

        sviRacuniButton = new JButton();
        sviRacuniButton.setActionCommand("SVI_RACUNI");
        sviRacuniButton.setText("Svi računi");
        mainPanel.add(sviRacuniButton, new GridConstraints(1, 0, 1, 1,
                GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));

        JScrollPane racuniScrollPane = new JScrollPane();
        // This cell and the date row are the only cells that want to grow, and all button rows
        // have a fixed height, so extra height on resize goes to those rows.
        mainPanel.add(racuniScrollPane, new GridConstraints(2, 0, 1, 3,
                GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW,
                null, null, null, 0, false));
        racuniTable = new JTable();
        // Putting the table in the viewport is what makes its column header and scrollbars appear.
        racuniScrollPane.setViewportView(racuniTable);

        fiskalizirajSveRacuneButton = new JButton();
        fiskalizirajSveRacuneButton.setText("Fiskaliziraj sve račune");
        // Spans all three columns of the bottom row 4.
        mainPanel.add(fiskalizirajSveRacuneButton, new GridConstraints(4, 0, 1, 3,
                GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));

        fiskaliziraniRacuniButton = new JButton();
        fiskaliziraniRacuniButton.setActionCommand("FISKALIZIRANI_RACUNI");
        fiskaliziraniRacuniButton.setText("Fiskalizirani računi");
        mainPanel.add(fiskaliziraniRacuniButton, new GridConstraints(1, 2, 1, 1,
                GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));

        datumPanel = new JPanel();
        // Inner 2-by-4 grid: the caption spans columns 0 and 1 of row 0, and row 1 has the label
        // in column 0, the chooser in column 2 and the refresh button in column 3, with column 1
        // left empty.
        datumPanel.setLayout(new GridLayoutManager(2, 4, new Insets(0, 0, 0, 0), -1, -1));
        // The date row takes columns 0 and 1 of row 0, leaving column 2 of that row empty above
        // the fiscalized button.
        mainPanel.add(datumPanel, new GridConstraints(0, 0, 1, 2,
                GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_WANT_GROW,
                null, null, null, 0, false));

        JLabel naslovLabel = new JLabel();
        naslovLabel.setText("Postavi datum");
        datumPanel.add(naslovLabel, new GridConstraints(0, 0, 1, 2,
                GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                null, null, null, 0, false));

        JLabel datumLabel = new JLabel();
        datumLabel.setText("Datum:");
        datumPanel.add(datumLabel, new GridConstraints(1, 0, 1, 1,
                GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                null, null, null, 0, false));

        jDateChooser.setDateFormatString("dd.MM.yyyy");
        jDateChooser.putClientProperty("html.disable", Boolean.FALSE);
        // The second Dimension argument is the preferred size, 200 by 25 pixels; with FILL_NONE
        // the chooser keeps its own size inside a cell that may grow and stays anchored to the
        // left edge.
        datumPanel.add(jDateChooser, new GridConstraints(1, 2, 1, 1,
                GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW,
                null, new Dimension(200, 25), null, 0, false));

        osvjeziRacuneButton = new JButton();
        osvjeziRacuneButton.setText("Osvježi račune");
        // No action command is set, so this button's command is its label text.
        datumPanel.add(osvjeziRacuneButton, new GridConstraints(1, 3, 1, 1,
                GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));

        unesiParagonBlokButton = new JButton();
        unesiParagonBlokButton.setText("Unesi paragon blok");
        // Row 3 holds three buttons in columns 0, 1 and 2, none given an action command.
        mainPanel.add(unesiParagonBlokButton, new GridConstraints(3, 0, 1, 1,
                GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));

        ispisiRacunButton = new JButton();
        ispisiRacunButton.setText("Ispiši račun");
        mainPanel.add(ispisiRacunButton, new GridConstraints(3, 1, 1, 1,
                GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));

        fiskalizirajRacunButton = new JButton();
        fiskalizirajRacunButton.setText("Fiskaliziraj račun");
        mainPanel.add(fiskalizirajRacunButton, new GridConstraints(3, 2, 1, 1,
                GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    /**
     * Returns the same root panel as getMainPanel.
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
