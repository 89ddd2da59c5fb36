/*
 * Holds the settings the application reads: the polling period, database connection details,
 * printer name, fiscal server host and port, and the print option.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data;

public class Configuration {

    /**
     * Seconds between batch starts; Mje3FServer multiplies it by 1000 for its sleep, and 1 applies
     * when nothing sets it.
     */
    private Integer period = 1;
    private String mje3Database;
    private String dbUsername;
    private String dbPassword;
    private String printerName;
    private String fiskalServer;
    private Integer portFiskalServera;
    private PrintOptions printOptions;

    public Integer getPeriod() {
        return period;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public String getMje3Database() {
        return mje3Database;
    }

    public void setMje3Database(String mje3Database) {
        this.mje3Database = mje3Database;
    }

    public String getDbUsername() {
        return dbUsername;
    }

    public void setDbUsername(String dbUsername) {
        this.dbUsername = dbUsername;
    }

    public String getDbPassword() {
        return dbPassword;
    }

    public void setDbPassword(String dbPassword) {
        this.dbPassword = dbPassword;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public String getFiskalServer() {
        return fiskalServer;
    }

    public void setFiskalServer(String fiskalServer) {
        this.fiskalServer = fiskalServer;
    }

    public Integer getPortFiskalServera() {
        return portFiskalServera;
    }

    public void setPortFiskalServera(Integer portFiskalServera) {
        this.portFiskalServera = portFiskalServera;
    }

    /**
     * Falls back to PRINTERMJE3 when the option is unset or set to null, so this getter never
     * returns null.
     */
    public PrintOptions getPrintOptions() {
        return printOptions == null ? PrintOptions.PRINTERMJE3 : printOptions;
    }

    public void setPrintOptions(PrintOptions printOptions) {
        this.printOptions = printOptions;
    }

    /**
     * Parses the text as a decimal integer, e.g. "2" gives new PrintOptions(2); non-numeric or
     * null text throws NumberFormatException and leaves the old option in place.
     */
    public void setPrintOptions(String printOptions) {
        this.printOptions = new PrintOptions(Integer.parseInt(printOptions));
    }
}
