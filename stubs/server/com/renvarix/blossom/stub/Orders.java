// Stand-in for the app's backend: orders, payments, reviews, vouchers and member tasks.
package com.renvarix.blossom.stub;

import java.io.IOException;

public class Orders {
    private final StubServer server;

    Orders(StubServer server) throws IOException {
        this.server = server;
    }
}
