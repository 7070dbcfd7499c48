// Stand-in backend (see StubServer): the personals corner and group activities.
package stub.server;

public final class Personals {
    private final StubServer s;

    Personals(StubServer s) {
        this.s = s;
    }
}
