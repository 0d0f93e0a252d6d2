// Stand-in for the app's backend: pets, insurance policies, FAQ and feedback.
package com.renvarix.blossom.stub;

import java.io.IOException;

public class Pets {
    private final StubServer server;

    Pets(StubServer server) throws IOException {
        this.server = server;
    }
}
