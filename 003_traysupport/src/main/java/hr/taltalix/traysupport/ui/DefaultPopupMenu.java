package hr.taltalix.traysupport.ui;

import hr.taltalix.common.application.ApplicationEvent;
import hr.taltalix.common.ui.ImageCache;
import hr.taltalix.traysupport.application.ServerEvent;
import hr.taltalix.traysupport.application.ServerListener;
import hr.taltalix.traysupport.application.TrayApplication;
import hr.taltalix.traysupport.application.TrayApplicationEventNames;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Default popup menu for tray support. Can contain start/stop menus, show log, configuration (optional), and quit.
 * Start and stop menu items works only for {@link TrayApplication}. 
 * Else, it is possible to add additional actions.
 * 
 */
public class DefaultPopupMenu extends JPopupMenu {

    /**
     * Quit menu item.
     */
    private JMenuItem quitMenuItem;
    
    /**
     * Show log menu item.
     */
    private JMenuItem showLogMenuItem;
    
    /**
     * Stop menu item.
     */
    private JMenuItem stopMenuItem;
    
    /**
     * Start menu item.
     */
    private JMenuItem startMenuItem;
    
    /**
     * Tray application.
     */
    private TrayApplication application;
    
    /**
     * If configuration is included.
     */
    private boolean configurationIncluded;

    /**
     * Configuration menu item.
     */
    private JMenuItem configurationMenuItem;
    
    /**
     * Array of {@link Action} (inteded other than default).
     */
    private Action[] actions;
    
    /**
     * Constructor.
     * @param application tray application.
     * @param configurationIncluded if configuration menu item is included.
     */
    public DefaultPopupMenu(TrayApplication application, boolean configurationIncluded) {
        // Passes null actions, so only the default items are built.
        this(application, configurationIncluded, null);
    }
    
    /**
     * Constructor.
     * @param application tray application.
     * @param configurationIncluded if configuration menu item is included.
     * @param actions array of actions to include in the menu beside default ones.
     */
    public DefaultPopupMenu(TrayApplication application, boolean configurationIncluded, Action[] actions) {
        // Fields must be assigned before initialize(), because the item getters read application
        // and the listeners close over it.
        this.application = application;
        this.configurationIncluded = configurationIncluded;
        this.actions = actions;
        initialize();
    }
    
    /**
     * Constructor.
     * @param label label.
     */
    public DefaultPopupMenu(String label) {
        // This constructor skips initialize(), so the menu starts empty and application stays
        // null; the default item getters would fail if called on such an instance.
        super(label);
    }

    /**
     * Initialization.
     */
    private void initialize() {
        // Start goes in before stop, and the order of adds fixes the menu order: start, stop, log,
        // optional configuration, extra actions, then quit last.
        this.add(getStartMenuItem());
        this.add(getStopMenuItem());
        this.addSeparator();
        this.add(getShowLogMenuItem());
        this.addSeparator();
        if (configurationIncluded) {
            this.add(getConfigurationMenuItem());
            this.addSeparator();
        }
        // A null or empty actions array adds neither items nor the extra separator, so no two
        // separators end up adjacent.
        if (null != actions && actions.length > 0) {
            for (Action action : actions) {
                this.add(action);
            }
            this.addSeparator();
        }
        this.add(getQuitMenuItem());
    }

    /**
     * Initializes quit menu item.
     * @return quit menu item.
     */
    private JMenuItem getQuitMenuItem() {
        // Each getter builds its item once and then hands back the same instance, so calling it
        // again never registers a second listener.
        if (quitMenuItem != null) {
            return quitMenuItem;
        }
        // Quit calls application.exit() directly instead of pushing an event like the other items
        // do.
        quitMenuItem = new JMenuItem("Quit", ImageCache.getInstance().getImageIcon("images/quit.png"));
        quitMenuItem.setMnemonic(KeyEvent.VK_Q);
        quitMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                application.exit();
            }
        });
        return quitMenuItem;
    }

    /**
     * Initializes show log menu item.
     * @return menu item.
     */
    private JMenuItem getShowLogMenuItem() {
        if (showLogMenuItem != null) {
            return showLogMenuItem;
        }
        showLogMenuItem = new JMenuItem("Show log", ImageCache.getInstance().getImageIcon("images/log.gif"));
        showLogMenuItem.setMnemonic(KeyEvent.VK_L);
        showLogMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The event name is the enum constant's toString(), so renaming the constant
                // changes what the application receives.
                ApplicationEvent appEvent = new ApplicationEvent(TrayApplicationEventNames.SHOW_LOG.toString());
                application.push(appEvent);
            }
        });
        return showLogMenuItem;
    }

    /**
     * Initializes stop menu item.
     * @return stop menu item.
     */
    private JMenuItem getStopMenuItem() {
        if (stopMenuItem != null) {
            return stopMenuItem;
        }
        stopMenuItem = new JMenuItem("Stop", ImageCache.getInstance().getImageIcon("images/server_stop.png"));
        stopMenuItem.setMnemonic(KeyEvent.VK_S);
        // Stop starts out disabled while start stays enabled; the menu assumes the server is
        // stopped at creation until a server event says otherwise.
        stopMenuItem.setEnabled(false);
        stopMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ApplicationEvent appEvent = new ApplicationEvent(TrayApplicationEventNames.STOP_SERVER.toString());
                application.push(appEvent);
            }
        });
        // Listens on the application so that stop is enabled only while the server runs; the
        // listener is registered once, when the item is first built.
        application.addServerListener(new ServerListener() {
            @Override
            public void serverStarted(ServerEvent event) {
                stopMenuItem.setEnabled(true);
            }
            
            @Override
            public void serverStopped(ServerEvent event) {
                stopMenuItem.setEnabled(false);
            }
        });
        return stopMenuItem;
    }

    /**
     * Initializes start menu item.
     * @return menu item.
     */
    private JMenuItem getStartMenuItem() {
        if (startMenuItem != null) {
            return startMenuItem;
        }
        startMenuItem = new JMenuItem("Start", ImageCache.getInstance().getImageIcon("images/server_go.png"));
        // The mnemonic is T because S is already taken by stop.
        startMenuItem.setMnemonic(KeyEvent.VK_T);
        startMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ApplicationEvent appEvent = new ApplicationEvent(TrayApplicationEventNames.START_SERVER.toString());
                application.push(appEvent);
            }
        });
        // This mirrors the stop listener, so at most one of start and stop is enabled after any
        // server event.
        application.addServerListener(new ServerListener() {
            @Override
            public void serverStarted(ServerEvent event) {
                startMenuItem.setEnabled(false);
            }
            
            @Override
            public void serverStopped(ServerEvent event) {
                startMenuItem.setEnabled(true);
            }
        });
        return startMenuItem;
    }
    
    /**
     * Initializes configuration menu item.
     * @return menu item.
     */
    private JMenuItem getConfigurationMenuItem() {
        if (configurationMenuItem != null) {
            return configurationMenuItem;
        }
        configurationMenuItem = new JMenuItem("Configuration", ImageCache.getInstance().getImageIcon("images/config.gif"));
        configurationMenuItem.setMnemonic(KeyEvent.VK_C);
        configurationMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ApplicationEvent appEvent = new ApplicationEvent(TrayApplicationEventNames.CONFIGURE_SERVER.toString());
                application.push(appEvent);
            }
        });
        return configurationMenuItem;
    }
}
