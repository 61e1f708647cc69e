// Stand-in service: co-spaces, discovery, library and materials, wallet, profile, publish, voice and AI, a note's
// shared members, the work chat's message store; each part registers its own routes (CoSpaceService,
// DiscoveryService, MaterialService, WalletService, ProfileService, RteVersionService, AiVoiceService,
// NoteShareService, MessageStoreService).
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
        NoteShareService.register(server);
        MessageStoreService.register(server);
    }
}
