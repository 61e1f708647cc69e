// Stand-in service: co-spaces, discovery, library and materials, wallet, profile, publish, voice and AI, a note's
// shared members, the work chat's message store, another app's sign-in authorization; each part registers its own
// routes (CoSpaceService, DiscoveryService, MaterialService, OfficialMaterialService, WalletService, ProfileService,
// RteVersionService, AiVoiceService, NoteShareService, MessageStoreService, SsoService).
package standin;

final class OtherServices {

    private OtherServices() {
    }

    static void register(ServiceServer server) {
        CoSpaceService.register(server);
        DiscoveryService.register(server);
        MaterialService.register(server);
        OfficialMaterialService.register(server);
        WalletService.register(server);
        ProfileService.register(server);
        RteVersionService.register(server);
        AiVoiceService.register(server);
        NoteShareService.register(server);
        MessageStoreService.register(server);
        SsoService.register(server);
    }
}
