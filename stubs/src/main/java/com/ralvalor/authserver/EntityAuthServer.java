// Small stand-in for the entity authentication server, on 127.0.0.1 only. POST
// /entityAuthentication takes the request as JSON and the card ID in the header "cardID"; it
// answers 200 when the ID number, the name and the card ID are there, else 400 naming what is
// missing. The face comparison is not rebuilt.
package com.ralvalor.authserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EntityAuthServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/entityAuthentication", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject idCardInfo = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("idCardInfo");
                String idNum = field(idCardInfo, "idNum");
                String name = field(idCardInfo, "name");
                String cardID = exchange.getRequestHeaders().getFirst("cardID");
                List<String> missing = new ArrayList<>();
                if (idNum == null) missing.add("idNum");
                if (name == null) missing.add("name");
                if (cardID == null || cardID.isEmpty()) missing.add("cardID");
                JsonObject answer = new JsonObject();
                answer.addProperty("code", missing.isEmpty() ? 0 : 400);
                answer.addProperty("message", missing.isEmpty() ? "认证通过：" + name + " " + idNum
                        : "缺少：" + String.join("、", missing));
                byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(missing.isEmpty() ? 200 : 400, out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static String field(JsonObject object, String key) {
        if (object == null || !object.has(key) || object.get(key).getAsString().isEmpty()) return null;
        return object.get(key).getAsString();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("entity authentication stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }
}
