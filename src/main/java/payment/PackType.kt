package payment

/** What a purchase buys: AI credits, a resource pack, or the super VIP membership. */
enum class PackType {
    AI_PACK,
    RES_PACK,
    SUPER_VIP
}
