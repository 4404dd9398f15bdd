/*
 * Stand-in for the outside Windows registry library (ca.beq.util.win32.registry), which no
 * registry serves: only the members the project calls. See the README.
 */
package ca.beq.util.win32.registry;

public class RegistryValue {
    private final String name;
    private final Object data;

    public RegistryValue(String name, Object data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return name + "=" + data;
    }
}
