/*
 * Declares admin checks by name and password, command execution, log-line appending, and access to
 * the chat log, log and message store.
 */
package unnamed;

public interface Store {
    boolean isAdmin(String name, String password);

    LogBuffer getChatLog();

    MessageBuffer getStore();

    void runCommand(String command);

    LogBuffer getLog();

    void addLogLine(String line);
}
