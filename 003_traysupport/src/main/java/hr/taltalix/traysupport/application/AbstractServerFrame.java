/*
 * Server loop that also shows its own window for configuration.
 */
package hr.taltalix.traysupport.application;

public abstract class AbstractServerFrame extends AbstractServer {

    public abstract void showFrame();
}
