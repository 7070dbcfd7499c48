// Stand-in backend (see StubServer): the recruiter programme, password and phone changes, account cancellation.
package stub.server;

public final class Settings {
    private final StubServer s;

    Settings(StubServer s) {
        this.s = s;
    }
}
