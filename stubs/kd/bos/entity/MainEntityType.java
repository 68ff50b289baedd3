// Stand-in for the form platform's entity metadata: its fields by name.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType {

    private final String name;

    public MainEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public IDataEntityProperty findProperty(String property) {
        return () -> property;
    }
}
