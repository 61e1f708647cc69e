package chat

/** Kind of a bubble of the document AI chat; ANALYZING is the placeholder shown while a reply is awaited. */
enum class ChatItemType {
    QUESTION,
    ANSWER,
    ANALYZING
}
