// Stand-in backend (see StubServer): other people: profiles, visits, likes, love letters, blocks, reports.
package stub.server;

public final class People {
    private final StubServer s;

    People(StubServer s) {
        this.s = s;
    }
}
