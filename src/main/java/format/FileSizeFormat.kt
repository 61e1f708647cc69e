package format

import app.library.LibraryMaterialSelection
import com.evernote.Evernote

/** This byte count with its unit (bytes, KB, MB, GB or TB), e.g. 1536 as "1.5 KB". */
fun Long.formatFileSize(): String = LibraryMaterialSelection.formatFileSize(Evernote.getAppContext(), this)
