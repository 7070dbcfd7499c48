// Stand-in backend (see StubServer): VIP, orders, beans and the invite centre.
package stub.server;

public final class Vip {
    private final StubServer s;

    Vip(StubServer s) {
        this.s = s;
    }
}
