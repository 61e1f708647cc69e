// Stand-in service: the collector endpoints (/third/ever-collector, customized tags, collector resources).
package standin;

final class CollectorService {

    private CollectorService() {
    }

    static void register(ServiceServer server) {
    }
}
