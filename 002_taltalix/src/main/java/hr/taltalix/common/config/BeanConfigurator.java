package hr.taltalix.common.config;

import hr.taltalix.common.data.ServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;

/**
 * Sets a bean's properties from a key=value file, each key naming a property. A setter that takes
 * the text as it is (set&lt;Key&gt;(String)) is preferred; otherwise the text is converted to the
 * property's type.
 */
public class BeanConfigurator {

    private String propertiesUrl;

    /**
     * @param propertiesUrl a file path (relative to the working directory) or a classpath resource
     */
    public void setPropertiesUrl(String propertiesUrl) {
        this.propertiesUrl = propertiesUrl;
    }

    /**
     * Keys that match neither setter are skipped silently. Example: "port=8080" calls
     * setPort("8080") if that method exists; otherwise "8080" is converted to the port property's
     * type, such as int.
     */
    public void configure(Object bean) {
        Properties properties = load();
        BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
        for (String key : properties.stringPropertyNames()) {
            // Trimmed, so spaces after a value in the file do not reach the bean.
            String value = properties.getProperty(key).trim();
            Method textSetter = ReflectionUtils.findMethod(bean.getClass(), "set" + StringUtils.capitalize(key),
                    String.class);
            if (textSetter != null) {
                ReflectionUtils.invokeMethod(textSetter, bean, value);
            } else if (wrapper.isWritableProperty(key)) {
                wrapper.setPropertyValue(key, value);
            }
        }
    }

    private Properties load() {
        Properties properties = new Properties();
        InputStream in = null;
        try {
            // A file on disk wins over a classpath resource of the same name. A null path throws
            // NullPointerException here, so set it before configure.
            File file = new File(propertiesUrl);
            in = file.isFile() ? new FileInputStream(file)
                    : BeanConfigurator.class.getClassLoader().getResourceAsStream(propertiesUrl);
            if (in == null) {
                throw new ServiceException("Configuration not found: " + propertiesUrl);
            }
            // Properties.load(InputStream) reads ISO-8859-1, so other characters must be written
            // as Unicode escapes in the file.
            properties.load(in);
        } catch (IOException e) {
            throw new ServiceException(e.getMessage(), e);
        } finally {
            if (in != null) {
                // A close failure is ignored: the properties are already read, or an exception is
                // already on its way out.
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
        return properties;
    }
}
