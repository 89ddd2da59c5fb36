/*
 * Server that Main hands a TrayIconChanger once the tray icon is installed.
 */
package hr.taltalix.traysupport.application;

public interface TrayAwareServer extends Server {
    void setTrayIconChanger(TrayIconChanger changer);
}
