package hr.taltalix.traysupport.ui;

import hr.taltalix.common.ui.ImageCache;
import hr.taltalix.traysupport.application.TrayApplication;

import javax.swing.Action;
import javax.swing.ImageIcon;

import org.jdesktop.jdic.tray.TrayIcon;

/**
 * Default {@link TrayIcon} with standard functionalities (start/stop,
 * show log, configuration, quit).
 *
 */
public class DefaultTrayIcon extends TrayIcon {

	   /** 
     * Default icon for the server.
     */
    public static final ImageIcon DEFAULT_TRAY_ICON = ImageCache.getInstance().getImageIcon("images/iii_mje.png");
    
    /** 
     * Red icon for the server.
     */
    public static final ImageIcon RED_TRAY_ICON = ImageCache.getInstance().getImageIcon("images/iii_mje_red.png");

    /**
     * Default title for application.
     */
    private static final String DEFAULT_TITLE = "MJE3F Server";
    
    /**
     * Defines if configuration menu is included.
     */
    private static final boolean DEFAULT_CONFIGURATION_INCLUDED = true;

	/**
	 * Constructor.
	 * @param application application
	 */
	public DefaultTrayIcon(TrayApplication application) {
		// Falls back to the default title and no extra actions.
		this(application, DEFAULT_TITLE);
	}

	/**
	 * Constructor.
	 * @param application application
	 * @param title title
	 */
	public DefaultTrayIcon(TrayApplication application, String title) {
		this(application, title, null);
	}
	
	/**
     * Constructor.
     * @param application application.
     * @param actions user actions (besides default ones). 
     */
	public DefaultTrayIcon(TrayApplication application, Action[] actions) {
	    // Keeps the default title but adds the caller's actions after the configuration item.
	    this(application, DEFAULT_TITLE, actions);	        
	}
	
	 /**
     * Constructor.
     * @param application application.
     * @param title title.
     * @param actions user actions (besides default ones). 
     */
	public DefaultTrayIcon(TrayApplication application, String title, Action[] actions) {
		// The popup is built before the superclass exists, so it registers its server listeners on
		// the application during construction; the configuration item is always included.
		super(DEFAULT_TRAY_ICON, title, new DefaultPopupMenu(application, DEFAULT_CONFIGURATION_INCLUDED, actions));
	}
    
}
