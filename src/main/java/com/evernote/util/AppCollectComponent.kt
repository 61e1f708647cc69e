package com.evernote.util

import collect.CollectComponent

/**
 * The application's collect component (see [CollectComponent.Provider]).
 */
class AppCollectComponent : CollectComponent
