/*
 * Stand-in for the platform's metadata cache: reads entity-metadata.json from the class path once.
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class EntityMetadataCache {

    private static final JSONObject METADATA = read();

    public static MainEntityType getDataEntityType(String entityName) {
        JSONObject metadata = METADATA.getJSONObject(entityName);
        return new MainEntityType(entityName, metadata == null ? new JSONObject() : metadata);
    }

    private static JSONObject read() {
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/entity-metadata.json")) {
            return JSON.parseObject(in, JSONObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
