/*
 * Integration tests that send requests through the gateway and then assert on what one JDK
 * HttpServer received. The server's handlers append to shared lists that are cleared before each
 * test. The tests cover refused and failing token checks, whitelist bypass, proxied bodies and
 * logged parameters, an upload size limit, and a route added at runtime.
 */
package com.eltavel.zuul;

import com.ByhServiceZuulApplication;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ebaiyihui.framework.response.BaseResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.util.LinkedMultiValueMap;

import static com.eltavel.zuul.ApplicationInfoControllerTest.call;
import static com.eltavel.zuul.ApplicationInfoControllerTest.idOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Requests routed through the gateway to the services the test starts on port 19001
 * (the port named in the test settings): token check, operation log and backend.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = ByhServiceZuulApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class MyFilterTest {

    /**
     * Copy-on-write lists are used because the server's own thread appends while the test thread
     * reads.
     */
    private static final List<String> backend = new CopyOnWriteArrayList<>();
    private static final List<JSONObject> logs = new CopyOnWriteArrayList<>();
    private static HttpServer services;

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private ConfigurableEnvironment environment;

    @BeforeClass
    public static void startServices() throws IOException {
        // The server is bound once for the whole class; a busy port makes create throw and every
        // test fail.
        services = HttpServer.create(new InetSocketAddress("127.0.0.1", 19001), 0);
        // Token check: token=broken answers status 500. token=good gets a success whose data is
        // the account JSON as a string. Anything else gets an error body with status 200.
        services.createContext("/api/v1/cloud/validToken", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            answer(exchange, query.equals("token=broken") ? 500 : 200, JSON.toJSONString(query.equals("token=good")
                    ? BaseResponse.success("{\"name\":\"tester\",\"accountNo\":\"13800000000\"}") : BaseResponse.error("token无效")));
        });
        services.createContext("/cloud/sysinfocloud/operationlog/insertOperationLog", exchange -> {
            // Each posted log is kept as JSON for the asserts on name, phone, reqUrl and
            // reqParams.
            logs.add(JSON.parseObject(body(exchange)));
            answer(exchange, 200, "{}");
        });
        // HttpServer picks the longest matching context, so this root context gets every other
        // path. It records each request as one line, e.g. "POST /save {"k":"中"}".
        services.createContext("/", exchange -> {
            backend.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body(exchange));
            answer(exchange, 200, "{}");
        });
        services.start();
    }

    @AfterClass
    public static void stopServices() {
        services.stop(0);
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Before
    public void clear() {
        // The server stays up for the whole class, so only the lists are reset to isolate tests.
        backend.clear();
        logs.clear();
    }

    private JSONObject send(HttpMethod method, String url, HttpHeaders headers, Object body, Object... values) {
        // TestRestTemplate does not throw on error statuses, so the gateway's error bodies are
        // parsed too.
        return JSON.parseObject(rest.exchange(url, method, new HttpEntity<>(body, headers), String.class, values).getBody());
    }

    private static HttpHeaders header(String name, String value) {
        HttpHeaders headers = new HttpHeaders();
        headers.set(name, value);
        return headers;
    }

    @Test
    public void missingOrUnknownTokenIsRefused() {
        // No token and a rejected token both take the filter's NO_PERMISSION branch, expected here
        // as 1110001.
        assertEquals("1110001", send(HttpMethod.GET, "/cloud/doctoruser/a", new HttpHeaders(), null).getString("errCode"));
        assertEquals("1110001", send(HttpMethod.GET, "/cloud/doctoruser/a", header("token", "unknown"), null).getString("errCode"));
        assertEquals(Collections.emptyList(), backend);
    }

    @Test
    public void tokenServiceFailureAnswersFeignFail() {
        // The stubbed 500 makes the Feign call throw, so the filter answers FEIGN_FAIL, expected
        // here as 900102.
        assertEquals("900102", send(HttpMethod.GET, "/cloud/doctoruser/a", header("token", "broken"), null).getString("errCode"));
        assertEquals(Collections.emptyList(), backend);
    }

    @Test
    public void whitelistedUrlAndIpPassWithoutToken() {
        String url = "/cloud/doctoruser/open-" + UUID.randomUUID() + "/**";
        // The random IP entry matches no client until it is renamed below.
        String ip = UUID.randomUUID().toString();
        call(rest, "add?name={name}&status=1", url);
        call(rest, "add?name={name}&status=2", ip);
        Long ipId = idOf(rest, ip, 2);
        try {
            send(HttpMethod.GET, url.replace("**", "a"), new HttpHeaders(), null);
            // A forwarded-for header with the whitelisted value is still refused, because the
            // filter checks getRemoteAddr.
            assertEquals("1110001", send(HttpMethod.GET, "/cloud/doctoruser/b", header("X-Forwarded-For", ip), null).getString("errCode"));
            call(rest, "update?id={id}&name={name}", ipId, "127.0.0.1");
            send(HttpMethod.GET, "/cloud/doctoruser/b", new HttpHeaders(), null);
        } finally {
            // Cleanup runs even when an assert fails, so the shared Redis lists keep no test
            // entries.
            call(rest, "delete?id={id}", idOf(rest, url, 1));
            call(rest, "delete?id={id}", ipId);
        }
        // Both whitelisted requests reached the backend, and neither was logged.
        assertEquals(2, backend.size());
        assertEquals(Collections.emptyList(), logs);
    }

    @Test
    public void goodTokenProxiesTheBodyAndLogsTheRequest() {
        HttpHeaders headers = header("token", "good");
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        // A non-ASCII character checks that UTF-8 survives proxying and logging.
        send(HttpMethod.POST, "/cloud/doctoruser/save", headers, "{\"k\":\"中\"}");
        // The backend sees /save, not the gateway path, with the body unchanged.
        assertEquals("POST /save {\"k\":\"中\"}", backend.get(0));
        JSONObject log = logs.get(0);
        assertEquals("tester", log.getString("name"));
        assertEquals("13800000000", log.getString("phone"));
        assertEquals("/cloud/doctoruser/save", log.getString("reqUrl"));
        assertEquals("{\"k\":\"中\"}", log.getString("reqParams"));

        // The expected reqParams keep query order and show b as the character itself, not its
        // percent-encoded form.
        send(HttpMethod.GET, "/cloud/doctoruser/find?a=1&b={b}", header("token", "good"), null, "中");
        assertEquals("{\"a\":\"1\",\"b\":\"中\"}", logs.get(1).getString("reqParams"));
        // The same headers are reused, so the token stays while the content type becomes form
        // encoding.
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("a", "1");
        form.add("b", "x y");
        send(HttpMethod.POST, "/cloud/doctoruser/form", headers, form);
        assertEquals("{\"a\":\"1\",\"b\":\"x y\"}", logs.get(2).getString("reqParams"));
    }

    @Test
    public void uploadOverMaxFileSizeIsRefused() {
        HttpHeaders headers = header("token", "good");
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        // Only the 512-byte upload may reach the backend, so the configured limit must lie between
        // the two sizes.
        for (int size : new int[]{512, 2048}) {
            LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
            // A ByteArrayResource has no filename of its own; overriding it makes the part go out
            // as a file named file.bin.
            form.add("file", new ByteArrayResource(new byte[size]) {
                @Override
                public String getFilename() {
                    return "file.bin";
                }
            });
            send(HttpMethod.POST, "/cloud/doctoruser/upload", headers, form);
        }
        assertEquals(1, backend.size());
        assertTrue(backend.get(0).contains("file.bin"));
    }

    @Test
    public void routeAddedToSettingsIsServedAfterRefresh() {
        Map<String, Object> route = new HashMap<>();
        route.put("zuul.routes.added.path", "/cloud/added/**");
        route.put("zuul.routes.added.url", "http://127.0.0.1:19001/added");
        // addFirst puts this source ahead of all others, so its route keys win.
        environment.getPropertySources().addFirst(new MapPropertySource("addedRoute", route));
        try {
            // Before a refresh the new route is not served, so the gateway's error message comes
            // back.
            assertEquals("服务器出小差了", send(HttpMethod.GET, "/cloud/added/a", header("token", "good"), null).getString("msg"));
            // After the actuator refresh the route is live. The empty GET body leaves the trailing
            // space in the expected line.
            rest.postForObject("/actuator/refresh", null, String.class);
            send(HttpMethod.GET, "/cloud/added/a", header("token", "good"), null);
            assertEquals("GET /added/a ", backend.get(0));
        } finally {
            // Removing the source and refreshing again drops the route for later tests.
            environment.getPropertySources().remove("addedRoute");
            rest.postForObject("/actuator/refresh", null, String.class);
        }
    }
}
