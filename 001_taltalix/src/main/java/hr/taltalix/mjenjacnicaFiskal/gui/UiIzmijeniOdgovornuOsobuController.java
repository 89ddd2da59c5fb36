package hr.taltalix.mjenjacnicaFiskal.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class UiIzmijeniOdgovornuOsobuController {

    private UiIzmijeniOdgovornuOsobuPanel uiIzmijeniOdgovornuOsobuPanel;
    private UiIzmijeniOdgovornuOsobuModel uiIzmijeniOdgovornuOsobuModel;
    private JDialog dialog;
    private JTable odgovorneOsobeTable;

    public UiIzmijeniOdgovornuOsobuController(UiIzmijeniOdgovornuOsobuPanel uiIzmijeniOdgovornuOsobuPanel, UiIzmijeniOdgovornuOsobuModel uiIzmijeniOdgovornuOsobuModel, JDialog dialog, JTable odgovorneOsobeTable) {
        this.uiIzmijeniOdgovornuOsobuPanel = uiIzmijeniOdgovornuOsobuPanel;
        this.uiIzmijeniOdgovornuOsobuModel = uiIzmijeniOdgovornuOsobuModel;
        this.dialog = dialog;
        this.odgovorneOsobeTable = odgovorneOsobeTable;
    }

    /**
     * Started when ui is created
     * Fills the ui with data for editing and registers the button listeners
     */
    public void init() {
        //populate of ui with the data
        uiIzmijeniOdgovornuOsobuPanel.getOsobaLabel().setText(createOsobaLabel());
        uiIzmijeniOdgovornuOsobuPanel.getOibTextField().setText(uiIzmijeniOdgovornuOsobuModel.getOdgovornaOsoba().getOib());
        uiIzmijeniOdgovornuOsobuPanel.getAktivanCheckBox().setSelected(uiIzmijeniOdgovornuOsobuModel.getOdgovornaOsoba().isAktivan());

        //uredu button creation, the dialog is closed only when the input is valid
        uiIzmijeniOdgovornuOsobuPanel.getUreduButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                izmijeniOdgovornuOsobu();
            }
        });

        //odustani button creation
        uiIzmijeniOdgovornuOsobuPanel.getOdustaniButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                disposeDialog();
            }
        });
    }

    /**
     * Closes and disposes this edit dialog
     */
    private void disposeDialog() {
        dialog.dispose();
    }

    /**
     * Creates a label saying what might be entered
     * @return new label
     */
    private String createOsobaLabel() {
        return "Unesite OIB za odgovornu osobu: " + uiIzmijeniOdgovornuOsobuModel.getOdgovornaOsoba().getIme();
    }

    /**
     * Validates userInput of the dialog and accepts it if it is ok. Otherwise warns with a message.
     */
    private void izmijeniOdgovornuOsobu() {
        String odgovor = uiIzmijeniOdgovornuOsobuPanel.getOibTextField().getText();

        // Matches only strings made of one or more ASCII digits, with nothing else before or
        // after.
        Pattern p = Pattern.compile("(^[0-9]+$)");
        Matcher m = p.matcher(odgovor);
        boolean isOk = false;

        //validates data
        if (m.find() && odgovor.getBytes().length == 11) {
            isOk = true;
        } else if (odgovor.equals("")) {
            isOk = true;
        } else {
            // On invalid input the dialog stays open and the model is left unchanged.
            JOptionPane.showMessageDialog(null, "Neispravan OIB! OIB mora sadržavati samo brojeve,\ni mora imati 11 znakova.");
        }

        //if data OK then it is set to the model
        if (isOk) {
            uiIzmijeniOdgovornuOsobuModel.getOdgovornaOsoba().setOib(odgovor);
            uiIzmijeniOdgovornuOsobuModel.getOdgovornaOsoba().setAktivan(uiIzmijeniOdgovornuOsobuPanel.getAktivanCheckBox().isSelected());
            // The model object is changed in place, so the table is repainted to show the new
            // values.
            odgovorneOsobeTable.repaint();
            disposeDialog();
        }
    }
}
