// Stand-in backend (see StubServer): the verification centre: ID card, face, education, job.
package stub.server;

public final class Verify {
    private final StubServer s;

    Verify(StubServer s) {
        this.s = s;
    }
}
