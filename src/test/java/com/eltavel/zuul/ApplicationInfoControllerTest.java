/*
 * Integration tests against the running gateway. They cover whitelist add, update and delete
 * through the admin API and their effect on the Redis URL list the filter reads, console login,
 * the Redis lock under contention, the error JSON for unknown paths, and the console pages. call
 * and idOf are static so MyFilterTest can reuse them.
 */
package com.eltavel.zuul;

import com.ByhServiceZuulApplication;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eltavel.zuul.enums.Constants;
import com.eltavel.zuul.utils.RedisUtil;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.junit4.SpringRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The gateway as it starts, against MariaDB and Redis.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = ByhServiceZuulApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class ApplicationInfoControllerTest {

    static final String API = "/cloud/gateway/api/v1/";

    @Autowired
    private TestRestTemplate rest;

    static JSONObject call(TestRestTemplate rest, String path, Object... values) {
        // Fills the {placeholders} of path from values in order and parses the reply body as a
        // JSON object.
        return JSON.parseObject(rest.getForObject(API + path, String.class, values));
    }

    static Long idOf(TestRestTemplate rest, String name, int status) {
        // Returns the id of the first entry of that type whose name matches exactly, or null when
        // none does.
        return call(rest, "getAllByStatus?status={status}", status).getJSONArray("data").toJavaList(JSONObject.class)
                .stream().filter(row -> name.equals(row.getString("name"))).map(row -> row.getLong("id")).findFirst().orElse(null);
    }

    private static List<String> redisUrls() {
        return JSON.parseArray(RedisUtil.get(Constants.IGNOREURLLIST_KEY), String.class);
    }

    @Test
    public void whitelistAddListUpdateDelete() {
        // A random name keeps runs from clashing with stored entries.
        String name = "/cloud/test-" + UUID.randomUUID() + "/**";
        assertEquals("0", call(rest, "add?name={name}&status=1", name).getString("errCode"));
        Long id = idOf(rest, name, 1);
        assertTrue(redisUrls().contains(name));
        // A second add of the same name is refused with this message.
        assertEquals("已有数据,请勿重复添加!", call(rest, "add?name={name}&status=1", name).getString("msg"));

        String renamed = name + "/renamed";
        assertEquals("0", call(rest, "update?id={id}&name={name}", id, renamed).getString("errCode"));
        // Update keeps the id, and the Redis list must swap the old pattern for the new one.
        assertEquals(id, idOf(rest, renamed, 1));
        assertFalse(redisUrls().contains(name));
        assertTrue(redisUrls().contains(renamed));

        assertEquals("0", call(rest, "delete?id={id}", id).getString("errCode"));
        assertEquals(null, idOf(rest, renamed, 1));
        assertFalse(redisUrls().contains(renamed));
    }

    @Test
    public void loginGivesTokenOnlyForTheConsoleUser() {
        JSONObject ok = call(rest, "login?userName=gateway_admin&password={password}", "<GATEWAY_PASSWORD>");
        // The login token must equal the value stored in Redis under the key byh.
        assertEquals(RedisUtil.get("byh"), ok.getJSONObject("data").getString("token"));
        assertEquals("用户名或者密码错误", call(rest, "login?userName=gateway_admin&password=wrong").getString("msg"));
    }

    @Test
    public void lockGoesToOneOfConcurrentCallers() throws Exception {
        String key = "lock-" + UUID.randomUUID();
        CyclicBarrier start = new CyclicBarrier(8);
        // The barrier releases all eight tasks together so the getLock calls race. await returns a
        // non-negative arrival index, so only the lock result decides.
        Callable<Boolean> getLock = () -> start.await() >= 0 && RedisUtil.getLock(key, 5L);
        ExecutorService pool = Executors.newFixedThreadPool(8);
        int held = 0;
        for (Future<Boolean> call : pool.invokeAll(Collections.nCopies(8, getLock))) {
            held += call.get() ? 1 : 0;
        }
        pool.shutdown();
        // The key is deleted before asserting, so a failed assert still leaves nothing in Redis.
        RedisUtil.del(key);
        // Exactly one of the eight concurrent callers may get the lock.
        assertEquals(1, held);
    }

    @Test
    public void unknownPathAnswersErrorJson() {
        assertEquals("服务器出小差了", JSON.parseObject(rest.getForObject("/no/such/path", String.class)).getString("msg"));
    }

    @Test
    public void consolePagesRender() {
        assertTrue(rest.getForObject("/cloud/login", String.class).contains("<span id=\"appCode\">cloud</span>"));
        assertTrue(rest.getForObject("/cloud/gateway", String.class).contains("getAllByStatus"));
    }
}
