// Stand-in backend (see StubServer): the main screen and the Home tab: recommendations, adverts, privileges, config, versions, card unlocks.
package stub.server;

public final class Home {
    private final StubServer s;

    Home(StubServer s) {
        this.s = s;
    }
}
