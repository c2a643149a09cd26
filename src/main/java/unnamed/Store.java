package unnamed;

public interface Store {
    boolean isSameEntry(String namespace, String name);

    LogBuffer getSettings();

    MessageBuffer getCache();

    void removeEntry(String name);

    LogBuffer getRoot();

    void addEntry(String name);
}
