/*
 * Forwards each k5_2 call to the wrapped x1_2 client by handing a task object to client.a through
 * execute. Methods that return a value first create an n0_2 holder, pass it into the task, then
 * read it back with h or j and a numeric argument that varies by method (50, 500, 5000 or 10000).
 * The void methods post their task and return at once. Where the read gives null, b, o, p and r
 * substitute their own fallback, while g, h, i and l return whatever j gives. Only t calls the
 * client directly instead of going through client.a.
 */
package analytics.service;

import android.os.Bundle;

import h7.k5_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import z6.c1_2;
import z6.d1_2;
import z6.e1_2;
import z6.h1_2;
import z6.i1_2;
import z6.j1_2;
import z6.k1_2;
import z6.l1;
import z6.m1_2;
import z6.n0_2;
import z6.p1_2;
import z6.x1_2;

public final class MeasurementServiceImpl implements k5_2 {
    /**
     * The client every method delegates to; its field a receives the tasks and its counter d is
     * advanced by the fallback in b.
     */
    public final x1_2 service;

    @Override
    public final long b() {
        x1_2 client = this.service;
        n0_2 holder = new n0_2();
        client.a.execute(new k1_2(client, holder));
        Long value = (Long)n0_2.f0(holder.h(500L), Long.class);
        // Fallback when no Long comes back: a time-seeded Random's nextLong plus the
        // pre-incremented client.d. For example, nextLong 7 with d at 2 sets d to 3 and returns
        // 10, and the counter change persists on the shared client.
        if (value == null) {
            value = new Random(System.nanoTime() ^ System.currentTimeMillis()).nextLong() + ++client.d;
        }

        return value.longValue();
    }

    @Override
    public final String g() {
        x1_2 client = this.service;
        n0_2 holder = new n0_2();
        client.a.execute(new j1_2(client, holder));
        // Reads with 50, where h, i and l use 500.
        return holder.j(50L);
    }

    @Override
    public final String h() {
        x1_2 client = this.service;
        n0_2 holder = new n0_2();
        client.a.execute(new h1_2(client, holder, 1));
        return holder.j(500L);
    }

    @Override
    public final String i() {
        x1_2 client = this.service;
        n0_2 holder = new n0_2();
        client.a.execute(new l1(client, holder));
        return holder.j(500L);
    }

    @Override
    public final String l() {
        x1_2 client = this.service;
        n0_2 holder = new n0_2();
        client.a.execute(new i1_2(client, holder));
        return holder.j(500L);
    }

    @Override
    public final void m(String value) {
        x1_2 client = this.service;
        // Same h1_2 task type as h, but built with a string and 0 instead of a holder and 1;
        // nothing comes back to the caller.
        client.a.execute(new h1_2(client, value, 0));
    }

    @Override
    public final void n(String source, String name, Bundle params) {
        x1_2 client = this.service;
        client.a.execute(new d1_2(client, source, name, params));
    }

    @Override
    public final List o(String source, String name) {
        x1_2 client = this.service;
        n0_2 holder = new n0_2();
        client.a.execute(new e1_2(client, source, name, holder));
        List list = (List)n0_2.f0(holder.h(5000L), List.class);
        // A null result becomes the immutable Collections.emptyList(), so callers never receive
        // null but cannot add to this list.
        return list == null ? Collections.emptyList() : list;
    }

    @Override
    public final Map p(String source, String name, boolean flag) {
        x1_2 client = this.service;
        n0_2 holder = new n0_2();
        client.a.execute(new m1_2(client, source, name, flag, holder));
        Bundle result = holder.h(5000L);
        if (result != null && result.size() != 0) {
            HashMap values = new HashMap(result.size());
            // Only double, long and string entries are copied
            for (String key : result.keySet()) {
                Object entry = result.get(key);
                // Integer and Boolean values are dropped as well: a bundle {a=1.5, b=true, c="x",
                // d=3} with d stored as an Integer yields {a=1.5, c="x"}.
                if (entry instanceof Double || entry instanceof Long || entry instanceof String) {
                    values.put(key, entry);
                }
            }
            return values;
        } else {
            return Collections.emptyMap();
        }
    }

    @Override
    public final void q(String value) {
        x1_2 client = this.service;
        client.a.execute(new c1_2(client, value, 1));
    }

    @Override
    public final int r(String value) {
        x1_2 client = this.service;
        n0_2 holder = new n0_2();
        client.a.execute(new p1_2(client, value, holder));
        Integer result = (Integer)n0_2.f0(holder.h(10000L), Integer.class);
        return result == null ? 25 : result.intValue();
    }

    @Override
    public final void s(Bundle bundle) {
        x1_2 client = this.service;
        client.a.execute(new c1_2(client, bundle, 0));
    }

    @Override
    public final void t(String source, String name, Bundle params) {
        // Runs on the caller's thread rather than through client.a, passing two true flags and a
        // null last argument to the client's b.
        this.service.b(source, name, params, true, true, null);
    }

    public MeasurementServiceImpl(x1_2 service) {
        this.service = service;
    }
}
