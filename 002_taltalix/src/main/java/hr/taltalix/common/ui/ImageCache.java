package hr.taltalix.common.ui;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Loads each classpath image once and hands out the same icon afterwards.
 */
public class ImageCache {

    private static final ImageCache INSTANCE = new ImageCache();

    private final Map<String, ImageIcon> icons = new HashMap<String, ImageIcon>();

    public static ImageCache getInstance() {
        return INSTANCE;
    }

    /**
     * @param path classpath path of the image
     * @return the icon, or null if there is no such image
     */
    public synchronized ImageIcon getImageIcon(String path) {
        // containsKey rather than a null check, so a missing image is cached as null and not
        // looked up again.
        if (!icons.containsKey(path)) {
            // ClassLoader paths take no leading slash.
            URL url = ImageCache.class.getClassLoader().getResource(path);
            icons.put(path, url == null ? null : new ImageIcon(url));
        }
        return icons.get(path);
    }
}
