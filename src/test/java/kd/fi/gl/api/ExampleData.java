/*
 * Base class of the open-API tests. Its helpers load the example data, call a path as a given user
 * and parse the JSON reply, and load, change and save single records.
 */
package kd.fi.gl.api;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.server.ApiServer;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** The README's example data in the store, and calls through the open-API host. */
abstract class ExampleData {

    static void loadExample() throws IOException {
        // The path is relative, so it is resolved against the working directory of the test run.
        MemoryStore.load(new String(Files.readAllBytes(new File("example/data.json").toPath()), StandardCharsets.UTF_8));
    }

    static JSONObject call(long userId, String path, String body) {
        return JSON.parseObject(ApiServer.call(path, body, userId));
    }

    static void set(String entity, long id, String field, Object value) {
        DynamicObject object = BusinessDataServiceHelper.loadSingle(id, entity);
        object.set(field, value);
        // Saving at once makes a change made after loadExample visible to the next API call.
        SaveServiceHelper.save(new DynamicObject[]{object});
    }

    static DynamicObject book(long id) {
        return BusinessDataServiceHelper.loadSingle(id, "gl_accountbook");
    }
}
