/*
 * Reads a log as text. getLogUrl resolves logFile first as a classpath resource and then as an
 * existing regular file, and getLog reads that URL line by line in the configured encoding. getLog
 * therefore depends on setLogFile having been called.
 */
package hr.taltalix.traysupport.application;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * File based log provider.
 * <p>
 * Reads a whole log from a classpath resource or a file path and returns it as text.
 * </p>
 */
public class FileLogProvider implements LogProvider {

    private static final Log LOGGER = LogFactory.getLog(FileLogProvider.class);

    private static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * Charset name passed to InputStreamReader; UTF-8 unless setEncoding changes it.
     */
    private String encoding = DEFAULT_ENCODING;

    private String logFile;

    /**
     * Return log info from configured url.
     * 
     * @return Log info.
     */
    public String getLog() {
        URL logUrl = getLogUrl();
        // With no resource and no file the result is an empty string, not null.
        if (null == logUrl) {
            return "";
        }
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(logUrl.openStream(), encoding));
            String line = reader.readLine();
            while (line != null) {
                // Each line ends with '\n' whatever separator the file used, so lines a and b
                // separated by CRLF come back as a, newline, b, newline.
                builder.append(line).append('\n');
                line = reader.readLine();
            }
        } catch (IOException e) {
            // After a read error it logs and still returns the lines read so far.
            LOGGER.fatal("Error reading file!", e);
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LOGGER.fatal("Error closing reader", e);
                }
            }
        }
        return builder.toString();
    }

    /**
     * Configure system specific log file.
     * 
     * @param logFile
     *            system specific log file
     */
    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public URL getLogUrl() {
        // A classpath resource takes precedence over a file path of the same name.
        URL resource = FileLogProvider.class.getClassLoader().getResource(logFile);
        if (null != resource) {
            return resource;
        }

        File file = new File(logFile);
        // Directories and missing paths give null.
        if (file.exists() && file.isFile()) {
            try {
                return file.toURI().toURL();
            } catch (MalformedURLException e) {
                if (LOGGER.isFatalEnabled()) {
                    LOGGER.fatal(e.getMessage(), e);
                }
                return null;
            }
        } else {
            return null;
        }
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
}
