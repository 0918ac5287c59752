/*
 * Stand-in for the platform's database: one in-memory table of rows (field -> value) per entity
 * table, loaded from a JSON data file ({"bos_org": [{"id": 1, ...}], ...}) and written back to it
 * after every save or delete, so that the file is the database. Tests load the tables from text.
 * A JSON array of objects inside a row is an entry collection; ids are Long.
 */
package kd.bos.orm;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {

    private static final Map<String, List<Map<String, Object>>> TABLES = new LinkedHashMap<>();

    private static File file;

    private MemoryStore() {
    }

    /** Loads the data file and writes every later change back to it. */
    public static synchronized void open(File dataFile) throws IOException {
        load(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        file = dataFile;
    }

    /** Replaces all tables with those of the JSON text; nothing is written to a file. */
    @SuppressWarnings("unchecked")
    public static synchronized void load(String json) {
        file = null;
        TABLES.clear();
        JSON.parseObject(json).forEach((table, rows) -> TABLES.put(table, (List<Map<String, Object>>) normalize(rows)));
    }

    public static synchronized List<Map<String, Object>> rows(MainEntityType type) {
        return TABLES.computeIfAbsent(type.getTableName(), table -> new ArrayList<>());
    }

    /** The rows that meet all filters, as objects; references are loaded objects when asked for, else ids. */
    public static synchronized List<DynamicObject> select(String entityName, QFilter[] filters, boolean loadReferences) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        return rows(type).stream()
                .filter(row -> filters == null || Arrays.stream(filters).allMatch(filter -> filter == null || filter.test(type, row)))
                .map(row -> toObject(type, row, loadReferences))
                .collect(Collectors.toList());
    }

    public static synchronized DynamicObject find(MainEntityType type, Object pk, boolean loadReferences) {
        Map<String, Object> row = findRow(type, pk);
        return row == null ? null : toObject(type, row, loadReferences);
    }

    /** Inserts the object, with the next free id, or updates the row with its id. */
    public static synchronized void save(DynamicObject object) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(object.getDynamicObjectType().getName());
        Map<String, Object> row = object.getPkValue() == null ? null : findRow(type, object.getPkValue());
        if (row == null) {
            long id = rows(type).stream().mapToLong(r -> ((Number) r.getOrDefault("id", 0L)).longValue()).max().orElse(0L) + 1;
            object.set("id", id);
            row = new LinkedHashMap<>();
            rows(type).add(row);
        }
        object.getValues().forEach(row::put);
        row.replaceAll((field, value) -> toStored(value));
        write();
    }

    public static synchronized void delete(MainEntityType type, Object pk) {
        rows(type).remove(findRow(type, pk));
        write();
    }

    /** Reads a field of a stored row; each further part of a dotted name reads through a reference. */
    public static synchronized Object read(MainEntityType type, Map<String, Object> row, String path) {
        String[] parts = path.split("\\.");
        Object value = row.get(parts[0]);
        for (int i = 1; i < parts.length && value != null; i++) {
            MainEntityType referenced = EntityMetadataCache.getDataEntityType(type.getReference(parts[i - 1]));
            Map<String, Object> referencedRow = findRow(referenced, value);
            value = referencedRow == null ? null : referencedRow.get(parts[i]);
            type = referenced;
        }
        return value;
    }

    private static Map<String, Object> findRow(MainEntityType type, Object pk) {
        return rows(type).stream().filter(row -> String.valueOf(row.get("id")).equals(String.valueOf(pk))).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject toObject(DynamicObjectType type, Map<String, Object> row, boolean loadReferences) {
        DynamicObject object = new DynamicObject(type);
        row.forEach((field, value) -> {
            String reference = type instanceof MainEntityType ? ((MainEntityType) type).getReference(field) : null;
            if (value instanceof List) {
                DynamicObjectCollection entries = object.getDynamicObjectCollection(field);
                ((List<Map<String, Object>>) value).forEach(entry -> entries.add(toObject(entries.getDynamicObjectType(), entry, false)));
            } else if (reference != null && loadReferences && value != null) {
                object.set(field, find(EntityMetadataCache.getDataEntityType(reference), value, true));
            } else {
                object.set(field, value);
            }
        });
        return object;
    }

    private static Object toStored(Object value) {
        if (value instanceof DynamicObject) {
            return toStored(((DynamicObject) value).getPkValue());
        }
        if (value instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) value).stream()
                    .map(entry -> normalize(entry.getValues()))
                    .collect(Collectors.toList());
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return normalize(value);
    }

    /** JSON objects become rows, arrays lists, whole numbers Long. */
    private static Object normalize(Object value) {
        if (value instanceof Map) {
            Map<String, Object> row = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((field, v) -> row.put(String.valueOf(field), toStored(v)));
            return row;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(MemoryStore::toStored).collect(Collectors.toList());
        }
        if (value instanceof Integer || value instanceof Short || value instanceof java.math.BigInteger) {
            return ((Number) value).longValue();
        }
        return value;
    }

    private static void write() {
        if (file == null) {
            return;
        }
        try {
            Files.write(file.toPath(), JSON.toJSONString(TABLES, SerializerFeature.PrettyFormat).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
