// Stand-in backend (see StubServer): the IM-related calls: customer service, matchmaker, mutual-like check, system notices.
package stub.server;

public final class Chat {
    private final StubServer s;

    Chat(StubServer s) {
        this.s = s;
    }
}
