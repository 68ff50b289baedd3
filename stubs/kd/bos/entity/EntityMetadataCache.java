// Stand-in for the form platform's entity metadata cache.
package kd.bos.entity;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityName) {
        return new MainEntityType(entityName);
    }
}
