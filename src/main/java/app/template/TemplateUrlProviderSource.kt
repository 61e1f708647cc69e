/*
 * Supplies a TemplateUrlProvider to callers through a single getter.
 */
package app.template

interface TemplateUrlProviderSource {
    fun getTemplateUrlProvider(): TemplateUrlProvider
}
