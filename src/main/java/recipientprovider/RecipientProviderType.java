package recipientprovider;

/** Where a list of suggested message recipients comes from: people related to the user. */
public enum RecipientProviderType {
    RelatedPeople
}
