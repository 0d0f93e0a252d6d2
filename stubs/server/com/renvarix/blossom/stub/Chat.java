// Stand-in for the app's backend: chat sessions, and the IM server.
package com.renvarix.blossom.stub;

import java.io.IOException;

public class Chat {
    private final StubServer server;

    Chat(StubServer server) throws IOException {
        this.server = server;
    }
}
