package model

/** A note as its editor's draft describes it. [sourceType] is the note's source; [contentClass] its content class key. */
class Note(val guid: String?, val title: String?, val sourceType: String?, val contentClass: String?)
