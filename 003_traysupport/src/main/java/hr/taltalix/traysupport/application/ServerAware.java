/*
 * Marks listeners that TrayApplication hands its server to on registration.
 */
package hr.taltalix.traysupport.application;

public interface ServerAware {

    void setServer(Server server);

}
