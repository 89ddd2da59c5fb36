package hr.taltalix.traysupport.application;

/**
 * Server event.
 * <p>
 * Used when server changes state (started, stopped ...).
 * </p>
 *
 */
public class ServerEvent {

}
