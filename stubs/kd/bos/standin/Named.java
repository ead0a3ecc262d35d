// Stand-in for the host platform: metadata known by name (an entity type, a property, an app).
package kd.bos.standin;

public class Named {

    private final String id;
    private final String name;

    public Named(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
