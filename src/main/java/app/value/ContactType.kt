/*
 * Integer-coded contact types, with VALUE_MAP looking one up by its code.
 */
package app.value

enum class ContactType(val value:Int){
    NONE(0),UNKNOWN(1),CONTACTS(2);
    companion object{
        val VALUE_MAP = ContactType.values().associateBy(ContactType::value)
    }
}
