package kr.co.galdario.toss.server;

import java.util.Map;

/** Test access to an account's tossed products (product id → toss time) on the server. */
public final class TossDesk {
    private TossDesk() {
    }

    public static Map<Integer, Long> tosses(ApiServer s, String email) {
        return s.store.users.get(email).tosses;
    }
}
