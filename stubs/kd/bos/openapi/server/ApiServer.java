/*
 * Stand-in for the open-API host: a small HTTP server that serves every @ApiController class of
 * kd.fi.gl.api. Each @ApiPostMapping is served as POST /{app}{path}; the JSON body's fields are bound
 * to the method's parameters by name, the calling user comes from the X-User-Id header, and the
 * reply is the CustomApiResult as JSON. The data file is loaded at start and written after changes.
 *
 * Usage: ApiServer <data file> [port]
 */
package kd.bos.openapi.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.context.RequestContext;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.MemoryStore;

public class ApiServer {

    private static final String CONTROLLER_PACKAGE = "kd.fi.gl.api";

    private static final Map<String, Method> ROUTES = findRoutes();

    public static void main(String[] args) throws IOException {
        MemoryStore.open(new File(args[0]));
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
        System.out.println("Serving " + ROUTES.keySet() + " on http://127.0.0.1:" + port);
    }

    /** Calls the method served at the path with the JSON body, as the given user; the reply as JSON. */
    public static String call(String path, String body, long userId) {
        Method method = ROUTES.get(path);
        if (method == null) {
            return JSON.toJSONString(CustomApiResult.fail("404", "no api at " + path));
        }
        RequestContext.create(userId);
        JSONObject json = JSON.parseObject(body == null || body.isEmpty() ? "{}" : body);
        Parameter[] parameters = method.getParameters();
        Object[] args = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            args[i] = json.getObject(parameters[i].getName(), parameters[i].getParameterizedType());
        }
        try {
            return JSON.toJSONString(method.invoke(method.getDeclaringClass().getDeclaredConstructor().newInstance(), args));
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() == null ? e : e.getCause();
            return JSON.toJSONString(CustomApiResult.fail("500", String.valueOf(cause.getMessage())));
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        // The calling user is taken straight from the X-User-Id header, with 0 when it is absent,
        // and no login or access token is checked, unlike the platform's open API, which asks for
        // a token.
        String user = exchange.getRequestHeaders().getFirst("X-User-Id");
        byte[] reply;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            String path = exchange.getRequestURI().getPath();
            reply = "POST".equals(exchange.getRequestMethod())
                    ? call(path, body.toString("UTF-8"), user == null ? 0L : Long.parseLong(user)).getBytes(StandardCharsets.UTF_8)
                    : JSON.toJSONString(CustomApiResult.fail("405", "POST only")).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            reply = JSON.toJSONString(CustomApiResult.fail("400", String.valueOf(e.getMessage()))).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** Each @ApiPostMapping method of the controller classes, by its path. */
    private static Map<String, Method> findRoutes() {
        Map<String, Method> routes = new HashMap<>();
        try {
            String folder = CONTROLLER_PACKAGE.replace('.', '/');
            for (URL url : Collections.list(ApiServer.class.getClassLoader().getResources(folder))) {
                File[] files = new File(url.toURI()).listFiles((dir, name) -> name.endsWith(".class") && !name.contains("$"));
                for (File file : files == null ? new File[0] : files) {
                    Class<?> type = Class.forName(CONTROLLER_PACKAGE + "." + file.getName().replace(".class", ""));
                    ApiController controller = type.getAnnotation(ApiController.class);
                    for (Method method : controller == null ? new Method[0] : type.getMethods()) {
                        ApiPostMapping mapping = method.getAnnotation(ApiPostMapping.class);
                        if (mapping != null) {
                            routes.put("/" + controller.value() + mapping.value(), method);
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return routes;
    }
}
