package com.obnevio.notebook.viewmodel

import androidx.lifecycle.ViewModel

/** State of the notebook screen kept across configuration changes. */
class NotebookViewModel : ViewModel()
