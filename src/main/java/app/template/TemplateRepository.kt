package app.template

/**
 * The templates' store of the gallery's older dagger setup, handed to the view model by
 * TemplateGalleryViewModelFactory. The running gallery lists templates in its page and applies
 * them with TemplateApplier and PersonalTemplateApplier; nothing calls members of this class, so
 * it has none.
 */
class TemplateRepository
