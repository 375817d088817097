// Stand-in for the platform class kd.bos.entity.EntityMetadataCache: entity types from the app's metadata.
package kd.bos.entity;

import kd.bos.standin.Metadata;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityName) {
        return Metadata.entityType(entityName);
    }
}
