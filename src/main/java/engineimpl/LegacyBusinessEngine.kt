package engineimpl

import engine.BusinessEngine

/** Business engine for service versions before 1800. */
class LegacyBusinessEngine : BusinessEngine
