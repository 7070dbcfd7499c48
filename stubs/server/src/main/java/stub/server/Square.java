// Stand-in backend (see StubServer): the square: posts, topics, likes, collects, comments, post notices, tasks and check-in.
package stub.server;

public final class Square {
    private final StubServer s;

    Square(StubServer s) {
        this.s = s;
    }
}
