// Stand-in backend (see StubServer): the Me tab and profile editing: edits, photos, tags, questions, voice, my posts and collections.
package stub.server;

public final class Profile {
    private final StubServer s;

    Profile(StubServer s) {
        this.s = s;
    }
}
