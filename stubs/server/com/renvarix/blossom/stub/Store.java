// Stand-in for the app's backend: merchants, their services and group buys.
package com.renvarix.blossom.stub;

import java.io.IOException;

public class Store {
    private final StubServer server;

    Store(StubServer server) throws IOException {
        this.server = server;
    }
}
