/*
 * Declares four ways to output a report from IzvjestajData: a preview, the default printer, a
 * printer chosen by name, or plain printIzvjestaj; each may throw JRException.
 */
package hr.taltalix.print.izvjestaji;

import net.sf.jasperreports.engine.JRException;

public interface IzvjestajPrinter {
    public void showIzvjestajPreview(IzvjestajData data) throws JRException;
    public void printIzvjestajOnDefaultPrinter(IzvjestajData data) throws JRException;
    public void printIzvjestaj(IzvjestajData data) throws JRException;
    public void printIzvjestajOnPrinter(IzvjestajData data, String printerName) throws JRException;

}
