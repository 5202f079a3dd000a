package stubserver;

/** Placeholder: to be filled by the server helper. */
final class PubNubHost implements StubServer.Host {
    @Override
    public StubServer.Answer answer(StubServer.Request request) {
        return StubServer.Answer.notFound();
    }
}
