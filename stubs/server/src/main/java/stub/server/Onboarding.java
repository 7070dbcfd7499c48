// Stand-in backend (see StubServer): onboarding and the profile wizard: dictionaries, user/userInfoFill, uploads, the city list.
package stub.server;

public final class Onboarding {
    private final StubServer s;

    Onboarding(StubServer s) {
        this.s = s;
    }
}
