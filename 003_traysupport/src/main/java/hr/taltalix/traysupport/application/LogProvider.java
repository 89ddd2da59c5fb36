package hr.taltalix.traysupport.application;

/**
 * Log provider.
 *
 */
public interface LogProvider {

    /**
     * Return log info.
     * 
     * @return Log info.
     */
    public String getLog();
}
