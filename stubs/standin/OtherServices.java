// Stand-in service: co-spaces, discovery, library and materials, wallet, profile, publish, voice and AI, the work chat's message store; each part
// registers its own routes (CoSpaceService, DiscoveryService, MaterialService, WalletService, ProfileService,
// RteVersionService, AiVoiceService, MessageStoreService).
package standin;

final class OtherServices {

    private OtherServices() {
    }

    static void register(ServiceServer server) {
        CoSpaceService.register(server);
        DiscoveryService.register(server);
        MaterialService.register(server);
        WalletService.register(server);
        ProfileService.register(server);
        RteVersionService.register(server);
        AiVoiceService.register(server);
        MessageStoreService.register(server);
    }
}
