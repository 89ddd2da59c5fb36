/*
 * Records which tray image TrayIconChanger last set, so repeated switches are skipped.
 */
package hr.taltalix.traysupport.application;

public enum TrayIconColor {
    DEFAULT, RED
}
