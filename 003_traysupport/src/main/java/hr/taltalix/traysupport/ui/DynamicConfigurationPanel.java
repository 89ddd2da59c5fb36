/*
 * Loads two properties files at construction, one with configuration values and one with display
 * titles under the same keys. Each configuration entry becomes a row of title label, editable
 * field and delete button. Edits, entries added through a hidden form and deletions all change the
 * in-memory Properties and set changeOccured, and nothing reaches disk until save rewrites both
 * files. The Spremi button saves and clears the flag. The Odustani button and closing the frame
 * created by showFrame ask first and save only on OK.
 */
package hr.taltalix.traysupport.ui;

import hr.taltalix.common.ui.ImageCache;
import hr.taltalix.traysupport.application.LogProvider;
import org.jfree.layout.LCBLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Flexible configuration panel for var length of config properties.
 * Properties can be added and removed dynamically. In messages.properties 
 * should be stored all required messages with same key as configuration.properties.
 *
 * @comment Now it supports <b>just String</b> values of configurationProperties.
 *
 */
public class DynamicConfigurationPanel extends JPanel implements ActionListener {

    /**
     * Holds the values being edited, keyed by property name; loaded once in initialize and written
     * back by save.
     */
    private Properties configurationProperties;

    /**
     * Display titles under the same keys as configurationProperties; a key with no entry here gets
     * a row with an empty label.
     */
    private Properties messagesProperties;

    private File configurationFile;

    private File messagesFile;

    private JPanel propertiesPanel;

    private LogProvider serverLogProvider;

    private LogProvider errorLogProvider;
    
    /**
     * Entry-form fields for a new key, its title and its value, created lazily by their getters
     * and cleared after each add.
     */
    JTextField fieldKey;
    JTextField fieldMessagesPropetries;
    JTextField fieldConfigurationProperties;

    private JPanel addingPanel;
    
    /**
     * Set by any edit, add or delete and cleared only by the Spremi button, so it decides whether
     * a save prompt is shown.
     */
    boolean changeOccured = false;
    
    private JButton giveUpButton;

    /**
     * Constructor.
     * @param serverLogProvider log provider.
     * @param errorLogProvider error log provider.
     */
    public DynamicConfigurationPanel(LogProvider serverLogProvider, LogProvider errorLogProvider) {
        // Resolves both default names against the working directory.
        this(serverLogProvider, errorLogProvider, new File("configuration.properties"), new File("messages.properties"));
    }

    /**
     * Constructor.
     * @param serverLogProvider log provider.
     * @param errorLogProvider error log provider.
     * @param configurationFile configuration file.
     * @param messagesFile messages file.
     */
    public DynamicConfigurationPanel(LogProvider serverLogProvider, LogProvider errorLogProvider,
            File configurationFile, File messagesFile) {
        this.serverLogProvider = serverLogProvider;
        this.errorLogProvider = errorLogProvider;
        this.configurationFile = configurationFile;
        this.messagesFile = messagesFile;
        // Both files must load before layoutComponents runs, because layoutCenter builds one row
        // per loaded key.
        initialize(configurationFile, messagesFile);
        layoutComponents();
    }

    /**
     * Initialization.
     * @param configurationFile configuration file.
     * @param messagesFile messages file.
     */
    private void initialize(File configurationFile, File messagesFile) {
        configurationProperties = new Properties();
        try (FileInputStream in = new FileInputStream(configurationFile)) {
        	configurationProperties.load(in);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }

        messagesProperties = new Properties();
        try (FileInputStream in = new FileInputStream(messagesFile)) {
            messagesProperties.load(in);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Layout components.
     */
    private void layoutComponents() {
        removeAll();
        setLayout(new BorderLayout());

        layoutNorth();
        
        JPanel centerPanel = new JPanel(new BorderLayout());
        // The entry form starts hidden in the slot above the property rows, and setAddPanelVisible
        // swaps which of the two is shown.
        centerPanel.add(getAddingPanel(), BorderLayout.NORTH);
        // Fills the property panel through getPropertiePanel, which creates it if needed, before
        // that panel is placed below the form.
        layoutCenter();
		centerPanel.add(getPropertiePanel(), BorderLayout.CENTER);
		
        this.add(centerPanel, BorderLayout.CENTER);

        layoutSouth();
    }
    
    /**
	 * Dodavanje komponenti za novi unos
	 * 
	 * TODO dodati provjeru da li key već postoji !!!!!!
	 */
    private JPanel getAddingPanel() {
    	if (addingPanel==null) {
    		addingPanel = new JPanel();
    		// Rows of three cells each (label, field, third cell), which is why glue fills the
    		// third cell of the first two rows and the add button fills the last.
    		addingPanel.setLayout(new LCBLayout(3));
    		TitledBorder border = BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(), "Dodavanje parametara");
    		addingPanel.setBorder(border);
    		
    		addingPanel.add(new JLabel("Ključ"));
            addingPanel.add(getFieldKey());
            addingPanel.add(Box.createGlue());
    		addingPanel.add(new JLabel("Naziv"));
            addingPanel.add(getFieldMessagesPropetries());
            addingPanel.add(Box.createGlue());
    		addingPanel.add(new JLabel("Vrijednost"));
            addingPanel.add(getFieldConfigurationProperties());
            
            JButton addButton = new JButton(ImageCache.getInstance().getImageIcon("images/add.gif"));
            addButton.addActionListener(this);
            addingPanel.add(addButton);
            
            addingPanel.setVisible(false);
    	}
        return addingPanel;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
    	// Reads all three fields before clearing them at the end, and writes the key into both
    	// Properties so that it has a value and a title.
    	String key = getFieldKey().getText();
    	String value = getFieldConfigurationProperties().getText();
    	String message = getFieldMessagesPropetries().getText();
    	
    	configurationProperties.put(key, value);
    	messagesProperties.put(key, message);
    	changeOccured = true;
        // Also appends a visible row for the new key, and updateUI refreshes the layout so the row
        // appears without rebuilding the panel.
        addKeyTitleValue(message, value, key);
        this.updateUI();
    	
    	getFieldMessagesPropetries().setText("");
    	getFieldConfigurationProperties().setText("");
    	getFieldKey().setText("");
    }

    /**
     * Layout components from north.
     */
    private void layoutNorth() {
        final JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(), " Postavke "));
        this.add(northPanel, BorderLayout.NORTH);

        JToolBar actionsBar = new JToolBar();
        actionsBar.setFloatable(false);
        actionsBar.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Toggles between the entry form and the property rows rather than adding anything itself.
        JButton addPropertie = new JButton(ImageCache.getInstance().getImageIcon("images/switchSmall.gif"));
        actionsBar.add(addPropertie);
        
        addPropertie.addActionListener(new ActionListener() {
        	@Override
        	public void actionPerformed(ActionEvent ac) {
        		setAddPanelVisible();
        	}
        });

        this.add(actionsBar, BorderLayout.NORTH);
    }
    
    private void exit() {
    	if (changeOccured) {
			int answer = JOptionPane.showConfirmDialog(null,
					"Želite li spremiti postavke?",
					"Warning",
					JOptionPane.OK_CANCEL_OPTION,
				    JOptionPane.WARNING_MESSAGE);
			// Only OK saves; Cancel or closing the dialog discards the changes.
			if (answer==JOptionPane.OK_OPTION) {
				save();
			}
		}
    }
    
    private void setAddPanelVisible() {
    	// Each component is flipped separately; because the form starts hidden and the rows start
    	// visible, exactly one of them is shown after any number of clicks.
    	getAddingPanel().setVisible(!getAddingPanel().isVisible());
    	getPropertiePanel().setVisible(!getPropertiePanel().isVisible());
    	this.updateUI();
    }


    /**
     * Layout components for central part.
     */
    private void layoutCenter() {

		// Properties is a hashtable, so rows come in hash order rather than file order; keys are
		// cast to String because load only stores strings.
		Enumeration enumeration = configurationProperties.keys();
		while (enumeration.hasMoreElements()) {
			String key =  (String)(enumeration.nextElement());
			String value = configurationProperties.getProperty(key);
			addKeyTitleValue(messagesProperties.getProperty(key), value, key);
		}
    }
    
    private JPanel getPropertiePanel() {
    	if (propertiesPanel==null) {
    		// Created once with room for the loaded entry count plus ten rows, so later additions
    		// share this row capacity.
    		propertiesPanel = new JPanel(
    				new LCBLayout(configurationProperties.size()+10));
    	}
    	
    	Border border = BorderFactory.createLineBorder(Color.LIGHT_GRAY);
    	propertiesPanel.setBorder(border);
    	
    	return propertiesPanel;
    }
    
    /**
     * Adds three components per key, matching the three-column rows of the property panel; title
     * may be null when messages lack the key.
     */
    private void addKeyTitleValue(String title, String value, final String key) {
		getPropertiePanel().add(new JLabel(title));
		
		JTextField field;
		// Any key containing "password" in any case, such as "db.Password", gets a masking field.
		if (key.toLowerCase().contains("password")) {
			field = new JPasswordField(value);
		} else {
			field = new JTextField(value);
		}
		
		// The verifier always returns true, so focus is never blocked; it is used only to copy the
		// field text into configurationProperties when focus leaves.
		field.setInputVerifier(new InputVerifier() {
			@Override
			public boolean verify(JComponent component) {
				// Compares with the stored value, so moving focus without editing does not mark
				// the panel changed; a key deleted through another row stays deleted.
				if (configurationProperties.getProperty(key, field.getText()).equals(field.getText())) {
					// same value as property -> skip it  
					return true;
				}
				
				configurationProperties.setProperty(key, field.getText());
				changeOccured = true;
				return true;
			}
		});
		
		getPropertiePanel().add(field);
		
		final JButton deleteButton = new JButton(ImageCache.getInstance().getImageIcon("images/delete.gif"));
		deleteButton.addActionListener(new ActionListener() {
        	@Override
        	public void actionPerformed(ActionEvent ac) {
        		// The row is disabled rather than removed, so it stays on screen until the panel
        		// is rebuilt, and the removal takes effect on disk at the next save.
        		configurationProperties.remove(key);
        		messagesProperties.remove(key);
        		deleteButton.setEnabled(false);
        		field.setEnabled(false);
        		
        		changeOccured = true;
        	}
        });
		
		getPropertiePanel().add(deleteButton);
    }


    /**
     * Saves configuration.
     */
    private void save() {
        try (FileOutputStream configurationOut = new FileOutputStream(configurationFile)) {
            // Both files are overwritten in full and the Properties comments are replaced.
            configurationProperties.store(configurationOut, "Application configuration");
            // Nested so that the messages file is written only after the configuration file has
            // been stored; any IOException surfaces as IllegalStateException.
            try (FileOutputStream messagesOut = new FileOutputStream(messagesFile)) {
                messagesProperties.store(messagesOut, "Application messages");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Shows frame.
     */
    public void showFrame() {
        final JFrame frame = new JFrame("Configuration");
        // The window is disposed once the closing listener below has run, whatever the user
        // answers in the prompt.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setSize(450, 550);
        frame.setContentPane(this);
        frame.setVisible(true);
        frame.addWindowListener(new WindowAdapter(){
        	@Override
        	public void windowClosing(WindowEvent e) {
        		if (changeOccured) {
    				int answer = JOptionPane.showConfirmDialog(null,
    						"Želite li spremiti postavke?",
    						"Warning",
    						JOptionPane.OK_CANCEL_OPTION,
    					    JOptionPane.WARNING_MESSAGE);
    				if (answer==JOptionPane.OK_OPTION) {
    					save();
    				}
    			}
        	}
        });
        // The shared give-up button gets its listener here, so it only closes a frame once
        // showFrame has been called.
        getGiveUpButton().addActionListener(new ActionListener() {
        	@Override
        	public void actionPerformed(ActionEvent ac) {
        		if (changeOccured) {
    				int answer = JOptionPane.showConfirmDialog(null,
    						"Želite li spremiti postavke?",
    						"Warning",
    						JOptionPane.OK_CANCEL_OPTION,
    					    JOptionPane.WARNING_MESSAGE);
    				if (answer==JOptionPane.OK_OPTION) {
    					save();
    				}
    			}
        		
        		frame.dispose();
        	}
        });
    }

    /**
     * Layout from south.
     */
    private void layoutSouth() {
    	JPanel south = new JPanel(new BorderLayout());
    	
    	JPanel actionPanel = new JPanel();
    	JButton save = new JButton("Spremi");
    	save.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// The flag is cleared even when nothing was saved, so Odustani and closing the
				// window do not prompt until the next change.
				if (changeOccured) {
					save();
				}
				changeOccured = false;
			}
        });
    	actionPanel.add(save);
    	actionPanel.add(getGiveUpButton());
    	
    	south.add(actionPanel, BorderLayout.SOUTH);
        this.add(south, BorderLayout.SOUTH);
    }

	/**
	 * Created lazily and shared between layoutSouth, which places it, and showFrame, which wires
	 * its action.
	 */
	public JButton getGiveUpButton() {
		if (giveUpButton==null) {
			giveUpButton = new JButton("Odustani");
		}
		return giveUpButton;
	}

	public JTextField getFieldConfigurationProperties() {
		if (fieldConfigurationProperties==null) {
			fieldConfigurationProperties = new JTextField();
		}
		return fieldConfigurationProperties;
	}

	public JTextField getFieldKey() {
		if (fieldKey==null) {
			fieldKey = new JTextField();
		}
		return fieldKey;
	}

	public JTextField getFieldMessagesPropetries() {
		if (fieldMessagesPropetries==null) {
			fieldMessagesPropetries = new JTextField();
		}
		return fieldMessagesPropetries;
	}
}
