/*
 * Binds the configuration panel to the configuration service. `init` copies the fiscal server,
 * port, period, database path and print option from the loaded `Configuration` into the panel,
 * makes the four print radio buttons mutually exclusive, and wires the test and save buttons.
 * Saving first checks that port and period are integers. It then copies the field values into the
 * `Configuration` returned by `findConfiguration` and rewrites `configuration.properties` line by
 * line with the same values. The connection test and the save both read the current text fields,
 * not the stored configuration.
 */
package hr.taltalix.mjenjacnicaFiskal.gui;

import hr.taltalix.fiskalizacija.IIIFiskalClient;
import hr.taltalix.fiskalizacija.IIIFiskalException;
import hr.taltalix.mjenjacnicaFiskal.model.data.Configuration;
import hr.taltalix.mjenjacnicaFiskal.model.data.PrintOptions;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PropertiesConfigurationService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.VerzijaDataService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;

public class UiKonfiguracijaController {
	private UiKonfiguracijaPanel uiKonfiguracijaPanel;
	private PropertiesConfigurationService configurationService;
	private VerzijaDataService verzijaDataService;
	
	public UiKonfiguracijaController(UiKonfiguracijaPanel uiKonfiguracijaPanel, PropertiesConfigurationService configurationService, VerzijaDataService verzijaDataService){
		this.uiKonfiguracijaPanel = uiKonfiguracijaPanel;
		this.configurationService = configurationService;
		this.verzijaDataService = verzijaDataService;
	}
	
	
		/**
		 * Selects the radio button that matches the stored print option. If the value matches none
		 * of the four constants, no button is selected. The option must be non-null, because
		 * `equals` is called on it.
		 */
		public void setPrintOption(){
			PrintOptions printOptions = configurationService.findConfiguration().getPrintOptions();
			if (printOptions.equals(PrintOptions.SCREEN))
				uiKonfiguracijaPanel.getScreenButton().setSelected(true);
			if (printOptions.equals(PrintOptions.PRINTER))
				uiKonfiguracijaPanel.getPrintButton().setSelected(true);
			if (printOptions.equals(PrintOptions.DEFAULTPRINTER))
				uiKonfiguracijaPanel.getDefaultPrinterButton().setSelected(true);
			if (printOptions.equals(PrintOptions.PRINTERMJE3))
				uiKonfiguracijaPanel.getPrinterMjenjacniceButton().setSelected(true);
		}
	
	/**
	 * Must run once, before the panel is shown. Port and period are converted with `toString`, so
	 * the loaded configuration must hold non-null values for both.
	 */
	public void init(){
		uiKonfiguracijaPanel.setServerText(configurationService.findConfiguration().getFiskalServer());
		uiKonfiguracijaPanel.setPortText(configurationService.findConfiguration().getPortFiskalServera().toString());
		uiKonfiguracijaPanel.setPeriodText(configurationService.findConfiguration().getPeriod().toString());
		uiKonfiguracijaPanel.setBazaText(configurationService.findConfiguration().getMje3Database());
		// The group lets only one button be selected at a time. `setPrintOption` runs after
		// grouping so that the stored choice is the one left selected.
		ButtonGroup group = new ButtonGroup();
        group.add(uiKonfiguracijaPanel.getScreenButton());
        group.add(uiKonfiguracijaPanel.getPrintButton());
        group.add(uiKonfiguracijaPanel.getDefaultPrinterButton());
        group.add(uiKonfiguracijaPanel.getPrinterMjenjacniceButton());
        setPrintOption();

		uiKonfiguracijaPanel.getTestirajVezuButton().addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				testirajVezu();
				
			}
		});
	
		
		uiKonfiguracijaPanel.getTestVerzije().addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					testirajVerziju();
					
				}
		});
		
		uiKonfiguracijaPanel.getSpremiKonfiguracijuButton().addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Both values are parsed here only to check them. On a `NumberFormatException`,
				// such as port "80a", the handler returns before the configuration object or the
				// file is touched.
				try {
					getPort();
					getPeriod();
				} catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(null, "Port i period moraju biti brojevi.", "Greška", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// The in-memory configuration is updated before the file is rewritten. If the file
				// write fails, the object keeps the new values anyway.
				Configuration configuration = configurationService.findConfiguration();
				configuration.setFiskalServer(getServer());
				configuration.setPortFiskalServera(getPort());
				configuration.setMje3Database(getBaza());
				configuration.setPeriod(getPeriod());
				setPrintOptionsToConfiguration();
				

				changeConfigurationFile();
				
			}


		});
		
		
	}

	private void testirajVerziju() {
		JOptionPane.showMessageDialog(null, verzijaDataService.test());
	}
	
	/**
	 * Checks the buttons in a fixed order and falls back to SCREEN when none is selected. The file
	 * writer relies on this to always get a value.
	 */
	public PrintOptions getPrintOption(){
		if (uiKonfiguracijaPanel.getScreenButton().isSelected())
			return PrintOptions.SCREEN;
		if (uiKonfiguracijaPanel.getPrintButton().isSelected())
			return PrintOptions.PRINTER;
		if (uiKonfiguracijaPanel.getDefaultPrinterButton().isSelected())
			return PrintOptions.DEFAULTPRINTER;
		if (uiKonfiguracijaPanel.getPrinterMjenjacniceButton().isSelected())
			return PrintOptions.PRINTERMJE3;
		else return PrintOptions.SCREEN;
		
	}
	
	/**
	 * Because the buttons share one group, at most one branch runs. When none is selected, the
	 * configuration keeps its previous print option, unlike `getPrintOption`, which returns
	 * SCREEN.
	 */
	private void setPrintOptionsToConfiguration(){
		
		if (uiKonfiguracijaPanel.getScreenButton().isSelected())
			configurationService.findConfiguration().setPrintOptions(PrintOptions.SCREEN);
		if (uiKonfiguracijaPanel.getPrintButton().isSelected())
			configurationService.findConfiguration().setPrintOptions(PrintOptions.PRINTER);
		if (uiKonfiguracijaPanel.getDefaultPrinterButton().isSelected())
			configurationService.findConfiguration().setPrintOptions(PrintOptions.DEFAULTPRINTER);
		if (uiKonfiguracijaPanel.getPrinterMjenjacniceButton().isSelected())
			configurationService.findConfiguration().setPrintOptions(PrintOptions.PRINTERMJE3);

		System.out.println("Namjestam config file "+uiKonfiguracijaPanel.getScreenButton().isSelected()+uiKonfiguracijaPanel.getPrintButton().isSelected()+uiKonfiguracijaPanel.getDefaultPrinterButton().isSelected());
		
	}
	
	
	/**
	 * Reads `configuration.properties` from the working directory and builds the complete new
	 * content in memory before writing anything, so a read failure leaves the file untouched.
	 * Lines without "=" are copied as they are, and every line ends with "\n" in the rewritten
	 * file.
	 */
	public void changeConfigurationFile(){
		
		File f = new File("configuration.properties");
	    FileInputStream fs=null;
	    InputStreamReader in =null;
	    BufferedReader br=null;
	    String textinLine;
	    StringBuffer sb = new StringBuffer();
	    boolean needToAddPrintOption = true;
	    
	    try {
	      fs = new FileInputStream(f);
	      in = new InputStreamReader(fs);
	      br = new BufferedReader(in);
	      // reads to the end of the stream 
	      while( (textinLine = br.readLine()) != null)
	      {
	    	 
	    	  if (textinLine.contains("="))  // ako sadrzi = onda je property, inace je samo komentar
	    	  {
	    		 // The key is the text before the first "=", taken exactly. A line "period = 5"
	    		 // gives the key "period ", which matches no known key, so that line is kept
	    		 // unchanged.
	    		 String key = textinLine.substring(0, textinLine.indexOf("="));  // do odredjenog indexa
	    		 if (key.equals("printOptions")){
	    			 needToAddPrintOption = false;
	    		 }
	    		 // Known keys take the current field values, and any other key keeps everything
	    		 // after its first "=". The database path has each backslash doubled because the
	    		 // properties format treats backslash as an escape: the field C:\db\mje3.fdb is
	    		 // written as C:\\db\\mje3.fdb.
	    		 String value = key.equals("mje3Database") ? getBaza().replace("\\", "\\\\") : key.equals("period") ? getPeriod().toString() : key.equals("fiskalServer") ? getServer() : key.equals("portFiskalServera") ? getPort().toString() : key.equals("printOptions") ? getPrintOption().getValue()+"" : textinLine.substring(key.length() + 1);
	    		 textinLine = key +"="+ value;
	    	  }
	    	  
	        sb.append(textinLine+"\n");
	      }
	      // A file without a `printOptions` line gets one appended at the end, so the print choice
	      // is always saved.
	      if(needToAddPrintOption){
	    	  textinLine = "printOptions="+ getPrintOption().getValue();
	    	  sb.append(textinLine+"\n");
	      }
	      fs.close();
	      in.close();
	      br.close();
	    } catch (FileNotFoundException e) {
	      e.printStackTrace();
	      JOptionPane.showMessageDialog(null, "Greška: " + e.getMessage(), "Greška", JOptionPane.ERROR_MESSAGE);
	      return;
	    } catch (IOException e) {
	      e.printStackTrace();
	      JOptionPane.showMessageDialog(null, "Greška: " + e.getMessage(), "Greška", JOptionPane.ERROR_MESSAGE);
	      return;
	    }

	    //obrada zapisivanja 
	    
	    try{ 
	        // `FileWriter` truncates the file before the buffered content is written in one call.
	        FileWriter fstream = new FileWriter(f); 
	        BufferedWriter outobj = new BufferedWriter(fstream); 
	        outobj.write (sb.toString());
	        
	        //close buffer writer 
	        outobj.flush();
	        outobj.close(); 
	        } 
	    catch (Exception e){
	    System.err.println("Error: " + e.getMessage()); 
	    JOptionPane.showMessageDialog(null, "Greška: " + e.getMessage(), "Greška", JOptionPane.ERROR_MESSAGE);
	    }
	}

	/**
	 * Builds a new client from the unsaved field values. A non-numeric port makes `getPort` throw
	 * `NumberFormatException` before any client exists, and nothing here catches it.
	 */
	private void testirajVezu() {
		IIIFiskalClient client = new IIIFiskalClient(getServer(), getPort());
		try {
			// Only the absence of an `IIIFiskalException` counts as success. Any return value is
			// ignored.
			client.isIIIFiskalOnline();
			JOptionPane.showMessageDialog(null, "III Fiskal server dostupan");
		} catch (IIIFiskalException e) {
			JOptionPane.showMessageDialog(null, "III Fiskal server nije dostupan!, " + e);
		}
	}

	private String getServer(){
		return uiKonfiguracijaPanel.getServerTextField().getText();
	}
	private String getBaza(){
		return uiKonfiguracijaPanel.getBazaTextField().getText();
	}
	/**
	 * `Integer.parseInt` throws `NumberFormatException` for empty text, surrounding spaces or a
	 * value outside the int range.
	 */
	private Integer getPeriod(){
		return Integer.parseInt(uiKonfiguracijaPanel.getPeriodTextField().getText());
	}
	public Integer getPort(){
		String port = uiKonfiguracijaPanel.getPortTextField().getText();
		return Integer.parseInt(port);
	}
	
}
