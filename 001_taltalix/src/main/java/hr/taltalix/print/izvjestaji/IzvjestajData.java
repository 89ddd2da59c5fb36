/*
 * Bundles a JasperReports parameter map with the data source that fills the report.
 */
package hr.taltalix.print.izvjestaji;

import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;

public interface IzvjestajData {
    Map<String, Object> getParameters();
    JRDataSource getData();
}
