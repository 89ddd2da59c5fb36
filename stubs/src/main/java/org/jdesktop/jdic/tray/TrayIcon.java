/*
 * Stand-in for JDIC's tray icon (org.jdesktop.jdic, not served by any registry): a
 * java.awt.TrayIcon that shows the given Swing popup menu when the icon is clicked.
 */
package org.jdesktop.jdic.tray;

import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class TrayIcon {

    private final java.awt.TrayIcon awtTrayIcon;

    public TrayIcon(Icon icon, String caption, final JPopupMenu popup) {
        awtTrayIcon = new java.awt.TrayIcon(toImage(icon), caption);
        awtTrayIcon.setImageAutoSize(true);
        awtTrayIcon.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(final MouseEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        popup.setLocation(e.getXOnScreen(), e.getYOnScreen());
                        popup.setInvoker(popup);
                        popup.setVisible(true);
                    }
                });
            }
        });
    }

    public void setIcon(Icon icon) {
        awtTrayIcon.setImage(toImage(icon));
    }

    java.awt.TrayIcon getAwtTrayIcon() {
        return awtTrayIcon;
    }

    private static Image toImage(Icon icon) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        if (icon != null) {
            image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            icon.paintIcon(null, image.getGraphics(), 0, 0);
        }
        return image;
    }
}
