package engineimpl

import engine.BusinessEngine

/** Business engine for service versions from 1800 on. */
class CurrentBusinessEngine : BusinessEngine
